// Stand-in for the theme catalog library's Event model: the themes of one group.
package com.catalog.model;

import java.util.ArrayList;

public class Event {
    private final ArrayList<RemoteTheme> themes;

    public Event(ArrayList<RemoteTheme> themes) {
        this.themes = themes;
    }

    public ArrayList<RemoteTheme> getThemes() {
        return themes;
    }
}
