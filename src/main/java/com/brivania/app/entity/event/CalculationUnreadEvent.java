/*
 * Has no fields, so subscribers react to the type alone.
 */
package com.brivania.app.entity.event;

import java.io.Serializable;

public class CalculationUnreadEvent implements Serializable {

    public CalculationUnreadEvent() {
    }
}
