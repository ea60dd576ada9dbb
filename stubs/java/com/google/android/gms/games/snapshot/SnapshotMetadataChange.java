/*
 * Carries a description, played time and cover image only; the public class also carries a
 * progress value, for which this stub has no field or setter.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the metadata to
 * write with a saved game's commit. Fields left unset (null) keep their stored value.
 */
public class SnapshotMetadataChange {

    private final String description;
    private final Long playedTimeMillis;
    private final Bitmap coverImage;

    SnapshotMetadataChange(String description, Long playedTimeMillis, Bitmap coverImage) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.coverImage = coverImage;
    }

    public String getDescription() {
        return description;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Bitmap coverImage;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            description = metadata.getDescription();
            playedTimeMillis = metadata.getPlayedTime();
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, coverImage);
        }
    }
}
