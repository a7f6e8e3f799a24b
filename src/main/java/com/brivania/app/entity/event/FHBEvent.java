package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 *  拆红包Event
 */
public class FHBEvent implements Serializable {

}
