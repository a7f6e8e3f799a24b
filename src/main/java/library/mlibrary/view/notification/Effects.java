/*
 * Maps each effect name to a BaseEffect subclass. newEffect returns a new instance on each call,
 * so every NotificationView gets its own effect and its own animator state.
 */
package library.mlibrary.view.notification;

import library.mlibrary.view.notification.effects.BaseEffect;
import library.mlibrary.view.notification.effects.Flip;
import library.mlibrary.view.notification.effects.Jelly;
import library.mlibrary.view.notification.effects.Scale;
import library.mlibrary.view.notification.effects.SlideOnTop;

/**
 * The effects a NotificationView can show and hide with.
 */
public enum Effects {
    flip {
        BaseEffect newEffect() {
            return new Flip();
        }
    },
    jelly {
        BaseEffect newEffect() {
            return new Jelly();
        }
    },
    scale {
        BaseEffect newEffect() {
            return new Scale();
        }
    },
    slideOnTop {
        BaseEffect newEffect() {
            return new SlideOnTop();
        }
    };

    /**
     * Package-private, so only code in this package, such as NotificationView, creates effects.
     */
    abstract BaseEffect newEffect();
}
