/* Stand-in for the Simple Facebook library's Feed: a post (message, link, picture, name, place) to publish. */
package com.sromku.simple.fb.entities;

public class Feed {

    private final String message;
    private final String link;
    private final String picture;
    private final String name;
    private final String place;

    /**
     * Only the message is ever read back here, by publish; link, picture, name and place are
     * stored but sent nowhere, whereas the library posts them all.
     */
    private Feed(Builder builder) {
        message = builder.message;
        link = builder.link;
        picture = builder.picture;
        name = builder.name;
        place = builder.place;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {

        private String message;
        private String link;
        private String picture;
        private String name;
        private String place;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPlace(String place) {
            this.place = place;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
