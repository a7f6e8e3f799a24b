package com.brivania.app.entity.event;

/**
 * 私聊对话框的更新Event
 */
public class ConversationDialogNotifyEvent {

}
