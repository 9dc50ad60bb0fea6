/*
 * Stand-in for Firebase App Indexing's Action (firebase-appindexing is not served here): something
 * the user does in the app, such as viewing a page with a name and URL.
 */
package com.google.firebase.appindexing;

public final class Action {

    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
