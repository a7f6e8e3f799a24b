/*
 * Empty marker type with no fields or methods; only its class is meaningful.
 */
package com.brivania.app.entity.event;

public class RoomCalculUnreadEvent {

}
