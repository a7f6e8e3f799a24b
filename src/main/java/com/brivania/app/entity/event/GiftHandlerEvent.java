package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 礼物处理Event
 */
public class GiftHandlerEvent implements Serializable {

}
