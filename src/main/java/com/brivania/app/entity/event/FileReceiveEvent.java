package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 文件接收Event
 */
public class FileReceiveEvent implements Serializable {

}
