// Stand-in for the IM SDK's message body base class (com.easemob.chat.MessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
