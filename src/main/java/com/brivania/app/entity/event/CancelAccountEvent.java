/*
 * Has no fields; receivers react only to its type.
 */
package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 注销账号成功
 */
public class CancelAccountEvent implements Serializable {

    public CancelAccountEvent() {
    }
}
