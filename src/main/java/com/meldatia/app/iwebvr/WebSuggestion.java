package com.meldatia.app.iwebvr;

/**
 * One history entry: the text that was loaded and when
 */
public class WebSuggestion {

    private static final String SEPARATOR = "|";

    private long time;
    private String text;

    public WebSuggestion(long time, String text) {
        this.time = time;
        this.text = text;
    }

    /**
     * Parses the form written by toString. The time is digits only, so the first separator ends
     * it. A line with no separator is taken as text with time 0.
     */
    public WebSuggestion(String saved) {
        int pos = saved.indexOf(SEPARATOR);
        try {
            time = Long.parseLong(saved.substring(0, pos));
            text = saved.substring(pos + 1);
        } catch (Exception ex) {
            time = 0;
            text = saved;
        }
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return time + SEPARATOR + text;
    }

}
