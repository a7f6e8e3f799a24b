/*
 * Holds two fixed durations in ms, made through Builder: how long the effect animates and how long
 * the view stays shown. NotificationView hides the view once the sum has passed, so with the
 * defaults of 500 and 1500 ms it starts hiding 2000 ms after it appears.
 */
package library.mlibrary.view.notification;

/**
 * Timing of a NotificationView: how long its effect animates and how long it stays shown (ms).
 */
public class Configuration {
    private final long mAnimDuration, mDispalyDuration;

    private Configuration(Builder builder) {
        mAnimDuration = builder.mAnimDuration;
        mDispalyDuration = builder.mDispalyDuration;
    }

    public long getAnimDuration() {
        return mAnimDuration;
    }

    public long getDispalyDuration() {
        return mDispalyDuration;
    }

    public static class Builder {
        /**
         * These defaults apply to any duration whose setter is not called before build().
         */
        private long mAnimDuration = 500, mDispalyDuration = 1500;

        public Builder setAnimDuration(long animDuration) {
            mAnimDuration = animDuration;
            return this;
        }

        public Builder setDispalyDuration(long dispalyDuration) {
            mDispalyDuration = dispalyDuration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
