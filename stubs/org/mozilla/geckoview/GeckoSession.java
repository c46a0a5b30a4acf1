// Stand-in for the GeckoView engine's GeckoSession (a whole browser engine, not rebuilt here).
// It keeps a history of loaded URIs and reports each load to the delegates later on the main
// looper, as the real engine does: it fetches nothing, so a page's title is the <title> of a
// data: page, else its URI.
package org.mozilla.geckoview;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GeckoSession {

    public interface NavigationDelegate {
        default void onLocationChange(@NonNull GeckoSession session, @Nullable String url,
                                      @NonNull List<PermissionDelegate.ContentPermission> perms) {
        }

        default void onCanGoBack(@NonNull GeckoSession session, boolean canGoBack) {
        }

        default void onCanGoForward(@NonNull GeckoSession session, boolean canGoForward) {
        }

        @Nullable
        default GeckoResult<String> onLoadError(@NonNull GeckoSession session, @Nullable String uri,
                                                @NonNull WebRequestError error) {
            return null;
        }
    }

    public interface ProgressDelegate {
        default void onPageStart(@NonNull GeckoSession session, @NonNull String url) {
        }

        default void onPageStop(@NonNull GeckoSession session, boolean success) {
        }

        default void onProgressChange(@NonNull GeckoSession session, int progress) {
        }
    }

    public interface ContentDelegate {
        default void onTitleChange(@NonNull GeckoSession session, @Nullable String title) {
        }

        default void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
        }
    }

    public interface PermissionDelegate {

        int PERMISSION_AUTOPLAY_INAUDIBLE = 4;
        int PERMISSION_AUTOPLAY_AUDIBLE = 5;
        int PERMISSION_MEDIA_KEY_SYSTEM_ACCESS = 6;

        class ContentPermission {
            public static final int VALUE_ALLOW = 1;
            public static final int VALUE_DENY = 2;

            public final int permission;

            public ContentPermission(int permission) {
                this.permission = permission;
            }
        }

        interface Callback {
            void grant();

            void reject();
        }

        default void onAndroidPermissionsRequest(@NonNull GeckoSession session,
                                                 @Nullable String[] permissions,
                                                 @NonNull Callback callback) {
        }

        @Nullable
        default GeckoResult<Integer> onContentPermissionRequest(@NonNull GeckoSession session,
                                                                @NonNull ContentPermission perm) {
            return null;
        }
    }

    public static class Loader {
        private String uri;

        public Loader data(@NonNull String data, @Nullable String mimeType) {
            uri = "data:" + mimeType + "," + data;
            return this;
        }
    }

    private static final List<String> SCHEMES = Arrays.asList("http", "https", "data", "about", "file");

    private final GeckoSessionSettings settings;
    private NavigationDelegate navigationDelegate;
    private ProgressDelegate progressDelegate;
    private ContentDelegate contentDelegate;
    private PermissionDelegate permissionDelegate;
    private boolean open;
    private boolean fullScreen;
    private final List<String> history = new ArrayList<>();
    private int index = -1;
    /**
     * Counts loads, stops and closes: a posted load that finds it changed gives up.
     */
    private int loads;

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings;
    }

    public GeckoSessionSettings getSettings() {
        return settings;
    }

    /**
     * Ignores the runtime and only sets the flag; the real open attaches the session to the
     * engine.
     */
    public void open(GeckoRuntime runtime) {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        loads++;
    }

    public void loadUri(@NonNull String uri) {
        navigate(uri, true);
    }

    public void load(@NonNull Loader loader) {
        navigate(loader.uri, true);
    }

    public void reload() {
        if (index >= 0) {
            navigate(history.get(index), false);
        }
    }

    public void goBack() {
        if (index > 0) {
            navigate(history.get(--index), false);
        }
    }

    public void goForward() {
        if (index < history.size() - 1) {
            navigate(history.get(++index), false);
        }
    }

    /**
     * Only bumps the counter, so loads still waiting on the looper drop out. A load already shown
     * is not undone, whereas the real stop halts an actual network load.
     */
    public void stop() {
        loads++;
    }

    /**
     * Keeps only the current entry.
     */
    public void purgeHistory() {
        if (index >= 0) {
            String current = history.get(index);
            history.clear();
            history.add(current);
            index = 0;
            GeckoResult.post(() -> reportHistory());
        }
    }

    public void exitFullScreen() {
        if (fullScreen) {
            fullScreen = false;
            GeckoResult.post(() -> {
                if (contentDelegate != null) {
                    contentDelegate.onFullScreen(this, false);
                }
            });
        }
    }

    private void navigate(String uri, boolean newEntry) {
        int load = ++loads;
        GeckoResult.post(() -> {
            if (load != loads) {
                return;
            }
            if (progressDelegate != null) {
                progressDelegate.onPageStart(this, uri);
            }
            if (load != loads) {
                return;
            }
            String scheme = Uri.parse(uri).getScheme();
            if (scheme == null || !SCHEMES.contains(scheme.toLowerCase())) {
                WebRequestError error = new WebRequestError(scheme == null
                        ? WebRequestError.ERROR_MALFORMED_URI : WebRequestError.ERROR_UNKNOWN_PROTOCOL,
                        WebRequestError.ERROR_CATEGORY_URI);
                GeckoResult<String> errorPage = navigationDelegate == null ? null
                        : navigationDelegate.onLoadError(this, uri, error);
                // The delegate's string is only reported as the location, with its title, and
                // history stays unchanged. The real engine instead loads that string as the URI of
                // an error page.
                if (errorPage != null) {
                    errorPage.then(page -> {
                        if (load == loads && page != null) {
                            show(page);
                        }
                        return null;
                    }, exception -> null);
                }
                return;
            }
            if (newEntry) {
                history.subList(index + 1, history.size()).clear();
                history.add(uri);
                index++;
            }
            show(uri);
        });
    }

    /**
     * Reports a whole load at once, ending at progress 100 and a successful stop. The real engine
     * reports progress in steps and can fail a load.
     */
    private void show(String uri) {
        if (navigationDelegate != null) {
            navigationDelegate.onLocationChange(this, uri, Collections.emptyList());
        }
        reportHistory();
        if (contentDelegate != null) {
            contentDelegate.onTitleChange(this, titleOf(uri));
        }
        if (progressDelegate != null) {
            progressDelegate.onProgressChange(this, 100);
            progressDelegate.onPageStop(this, true);
        }
    }

    private void reportHistory() {
        if (navigationDelegate != null) {
            navigationDelegate.onCanGoBack(this, index > 0);
            navigationDelegate.onCanGoForward(this, index < history.size() - 1);
        }
    }

    private static String titleOf(String uri) {
        int start = uri.indexOf("<title>");
        int end = uri.indexOf("</title>");
        if (uri.startsWith("data:") && start >= 0 && end > start) {
            return uri.substring(start + "<title>".length(), end);
        }
        return uri;
    }

    public void setNavigationDelegate(@Nullable NavigationDelegate delegate) {
        navigationDelegate = delegate;
    }

    public NavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    public void setProgressDelegate(@Nullable ProgressDelegate delegate) {
        progressDelegate = delegate;
    }

    public ProgressDelegate getProgressDelegate() {
        return progressDelegate;
    }

    public void setContentDelegate(@Nullable ContentDelegate delegate) {
        contentDelegate = delegate;
    }

    /**
     * The page's part is played through this delegate: a full-screen request that goes through
     * it is remembered, so that exitFullScreen can end it.
     */
    public ContentDelegate getContentDelegate() {
        // Returns a new wrapper on each call, unlike the real getter, which returns the delegate
        // that was set. The wrapper's onFullScreen records the flag that exitFullScreen checks.
        return contentDelegate == null ? null : new ContentDelegate() {
            @Override
            public void onTitleChange(@NonNull GeckoSession session, @Nullable String title) {
                contentDelegate.onTitleChange(session, title);
            }

            @Override
            public void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
                GeckoSession.this.fullScreen = fullScreen;
                contentDelegate.onFullScreen(session, fullScreen);
            }
        };
    }

    public void setPermissionDelegate(@Nullable PermissionDelegate delegate) {
        permissionDelegate = delegate;
    }

    public PermissionDelegate getPermissionDelegate() {
        return permissionDelegate;
    }

}
