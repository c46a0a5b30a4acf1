/*
 * Keeps an in-memory list of bookmarks mirrored to one SharedPreferences string, and drives the
 * AlertDialogs that pick, add, update and delete them. The constructor loads the list once, and
 * every dialog action that changes the list calls save() afterwards so the stored string follows
 * it. Each bookmark is stored as url, title and mode joined by tabs, and bookmarks are joined by
 * newlines. Callers receive choices as list indexes, either through OnBookmarkSelected or through
 * iwebvrbookmark: links in the HTML listing, and turn them back into items with get(int).
 */
package com.meldatia.app.iwebvr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Bookmark manager
 */
public class BookmarkManager {

    /**
     * Prefix of the link targets built by getBookmarksListHtml, followed by the list index, e.g.
     * iwebvrbookmark:2 for the third bookmark.
     */
    public static final String BOOKMARK_TAG = "iwebvrbookmark:";

    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Preferences key holding the whole serialised list; it is removed entirely when the list is
     * empty.
     */
    private final String BOOKMARKS_KEY = "BOOKMARKS";
    /**
     * Order here is display order and also the index space used by get, the picker and the HTML
     * links; new bookmarks go to index 0.
     */
    private ArrayList<BookmarkItem> bookmarks = new ArrayList<>();

    public BookmarkManager(Context _context, SharedPreferences _sharedPreferences) {
        this.context = _context;
        this.sharedPreferences = _sharedPreferences;
        // Loading at construction lets the dialogs and get work right away.
        load();
    }


    /**
     * Load bookmarks from shared preferences
     */
    public void load() {
        // Clearing first lets load be called again to reread preferences without duplicating
        // entries.
        bookmarks.clear();
        String bookmarksString = sharedPreferences.getString(BOOKMARKS_KEY, "");
        // Without this check, splitting the empty default would give one part and create a single
        // bookmark with a blank url.
        if (bookmarksString.isEmpty()) {
            return;
        }
        // One bookmark per line; each line is parsed by the tab-splitting BookmarkItem
        // constructor.
        String[] bms = bookmarksString.split("\\n");
        for (String s : bms) {
            bookmarks.add(new BookmarkItem(s));
        }
    }


    /**
     * Save bookmarks to shared preferences
     */
    public void save() {
        // Removing the key rather than storing an empty string keeps the stored state in line with
        // load's empty check.
        if (bookmarks.isEmpty()) {
            sharedPreferences.edit().remove(BOOKMARKS_KEY).apply(); // Delete
        } else {
            // TextUtils.join uses each BookmarkItem's toString, so each line is url, tab, title,
            // tab, mode, and lines are separated by newlines.
            String bm = TextUtils.join("\n", bookmarks);
            sharedPreferences.edit().putString(BOOKMARKS_KEY, bm).apply();
        }
    }


    // Interface for onclick pick dialog
    public interface OnBookmarkSelected {
        /**
         * Receives the position tapped in the picker, which is the same index that get accepts.
         */
        public void onBookmarkSelected(int index);
    }


    /**
     * Show bookmark picker dialog
     */
    public void showPickerDialog(String url, String title, OnBookmarkSelected onBookmarkSelected) {

        // With nothing to pick, the add dialog opens instead and the callback is not called.
        if (bookmarks.isEmpty()) {
            showAddBookmarkDialog(url, title, false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
            .setIcon(R.drawable.ic_bookmark)
            .setTitle("Select a Bookmark")
            .setItems(getBookmarksList(), new DialogInterface.OnClickListener() {
                // Items come from getBookmarksList, so the tapped position is the bookmark's index
                // in the list.
                public void onClick(DialogInterface dialog, int index) {
                    onBookmarkSelected.onBookmarkSelected(index);
                }
            })

            .setPositiveButton("ADD NEW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pre-fills the add dialog with the url and title the caller passed in.
                    showAddBookmarkDialog(url, title, false);
                }
            })

            .setNeutralButton("DELETE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showDeleteBookmarksDialog();
                }
            })

            .setNegativeButton("CANCEL", null)
            .show();
    }


    /**
     * Show dialog to select bookmarks to delete.
     * Deletes from the bottom of the list to the top, so that
     * removing a bookmark does not shift the remaining indexes.
     */
    public void showDeleteBookmarksDialog() {

        // Sized to the list when the dialog opens; the listener records each tick so the DELETE
        // handler can read the choices.
        final boolean[] checkedItems = new boolean[bookmarks.size()];

        new AlertDialog.Builder(context)
            .setIcon(R.drawable.ic_bookmark)
            .setTitle("Select Bookmarks to Delete")
            .setMultiChoiceItems(getBookmarksList(), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                   checkedItems[index] = isChecked;
                }
            })

            .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checked = 0;
                    // With [A, B, C, D] and B and D ticked, index 3 goes first and then 1, leaving
                    // [A, C].
                    for (int i = checkedItems.length-1; i >= 0; i--) {
                        if (checkedItems[i]) {
                            checked++;
                            bookmarks.remove(i);
                        }
                    }
                    // Nothing ticked: a toast explains and the dialog reopens with a fresh,
                    // all-clear selection; nothing is saved.
                    if (checked == 0) {
                        say("Select bookmarks to delete from the list");
                        showDeleteBookmarksDialog();
                    } else {
                        // Only a real change is persisted.
                        save();
                        say(checked + " bookmarks deleted");
                    }
                }
            })

            .setNegativeButton("CANCEL", null)
            .show();
    }


    private void say(String message) {
        // Short toast in the manager's context, used for delete feedback.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Return bookmark at the given index
     */
    public BookmarkItem get(int index) {
        // Index must be within the current list, as given by the picker callback or an
        // iwebvrbookmark: link.
        return bookmarks.get(index);
    }


    /**
     * Get bookmarks as list
     */
    public String[] getBookmarksList() {
        // Labels use getFormattedTitle, so untitled bookmarks show their url; positions match list
        // indexes.
        String[] items = new String[bookmarks.size()];
        for (int i = 0; i < bookmarks.size(); i++) {
            items[i] = bookmarks.get(i).getFormattedTitle();
        }
        return items;
    }


    /**
     * Return bookmarks list in HTML format, starting with a H1.
     */
    public String getBookmarksListHtml() {

        // No heading is produced when there are no bookmarks.
        if (bookmarks.isEmpty()) {
            return "";
        }

        ArrayList<String> list = new ArrayList<>();

        // Titles are HTML-encoded, and each link target carries only the index, e.g.
        // iwebvrbookmark:0 for the first bookmark.
        for (int i = 0; i < bookmarks.size(); i++)
            list.add(
                "<div><a href='"+BOOKMARK_TAG +i+
                "'>" +TextUtils.htmlEncode(bookmarks.get(i).getFormattedTitle())+"</a></div>");

        return "<h1>My Bookmarks</h1>" + TextUtils.join("", list);
    }


    /**
     * Show add bookmark dialog
     *
     * @param showError : show error message when true (blank url field)
     */
    public void showAddBookmarkDialog(String url, String title, boolean showError) {

        // Layout
        View layout = View.inflate(context, R.layout.add_bookmark, null);

        // Layout controls
        final EditText etUrl = layout.findViewById(R.id.etUrl);
        final EditText etTitle = layout.findViewById(R.id.etTitle);
        final Spinner spinMode = layout.findViewById(R.id.spinMode);

        // Show url and title
        etUrl.setText(url);
        etTitle.setText(title);

        // If show error message
        if (showError) {
            // Set when SAVE was pressed with a blank url, so the reopened dialog flags the field.
            etUrl.setError("Field cannot be blank!");
        }

        // Show mode list picker
        ArrayAdapter modesAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
            DeviceMode.getModesList());
        modesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinMode.setAdapter(modesAdapter);
        // The mode picker starts at the globally saved device mode; an unknown stored id falls
        // back to index 0.
        spinMode.setSelection(DeviceMode.getIndex(DeviceMode.get(sharedPreferences).getId()));

        // Show dialog
        new AlertDialog.Builder(context)
            .setIcon(R.drawable.ic_bookmark)
            .setTitle("Add Bookmark")
            .setView(layout)

            .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Values are trimmed, so a url of only spaces counts as blank.
                    final String url = etUrl.getText().toString().trim();
                    final String title = etTitle.getText().toString().trim();
                    // Spinner position maps back to a mode id because the adapter was filled from
                    // getModesList, which is in the same order as DeviceMode.get(int).
                    final String id = DeviceMode.get(spinMode.getSelectedItemPosition()).getId();
                    if (url.isEmpty()) {
                        // Blank url: the dialog reopens with the error shown instead of saving.
                        showAddBookmarkDialog(url, title, true);
                    } else {
                        for (int i = 0; i < bookmarks.size(); i++) {
                            // Exact string match on the trimmed url finds the first existing
                            // bookmark with that url.
                            if (bookmarks.get(i).getUrl().equals(url)) {
                                final BookmarkItem bookmark = bookmarks.get(i);
                                new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.ic_bookmark)
                                    .setTitle("Bookmark Present")
                                    .setMessage("The bookmark you are trying to add is already present in your list?\n\nDo you wish to update it?")
                                    .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // UPDATE edits that bookmark in place and keeps its
                                            // position.
                                            bookmark.setUrl(url);
                                            bookmark.setTitle(title);
                                            bookmark.setMode(id);
                                            save();
                                        }
                                    })
                                    .setNeutralButton("ADD AGAIN", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ADD AGAIN keeps the old entry and puts a copy at the
                                            // top.
                                            bookmarks.add(0, new BookmarkItem(url, title, id));
                                            save();
                                        }
                                    })
                                    .setNegativeButton("CANCEL", null)
                                    .show();
                                // Stops the scan and skips the plain add below; the follow-up
                                // dialog decides what happens.
                                return;
                            }
                        }
                        // New bookmarks are inserted at the top of the list.
                        bookmarks.add(0, new BookmarkItem(url, title, id));
                        save();
                    }
                }
            })
            .setNegativeButton("CANCEL", null)
            .show();
    }


    /**
     * Bookmark item
     */
    public class BookmarkItem {

        /**
         * Fields default to empty, so a line with fewer than three tab-separated parts leaves the
         * rest blank.
         */
        private String url = "";
        private String title = "";
        private String mode = "";

        public BookmarkItem(String parse) {
            // String.split drops trailing empty fields, so url, tab, tab gives one part, while
            // url, tab, tab, MIXED gives three parts with an empty title.
            String[] p = parse.split("\\t");
            url = p[0];
            if (p.length > 1) {
                title = p[1];
            }
            if (p.length > 2) {
                mode = p[2];
            }
        }

        public BookmarkItem(String url, String title, String mode) {
            this.url = url;
            this.title = title;
            this.mode = mode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMode() {
            // A blank mode reads as MODE_MOBILE; the stored value stays blank.
            return mode.isEmpty() ? DeviceMode.MODE_MOBILE : mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        @Override
        public String toString() {
            // This is the serialised form read back by the parsing constructor; save relies on it
            // through TextUtils.join.
            return url + "\t" + title + "\t" + mode;
        }

        public String getFormattedTitle() {
            // Whitespace-only titles fall back to the url for display.
            return title.trim().isEmpty() ? url : title;
        }

    }

}
