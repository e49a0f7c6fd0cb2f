package com.dranevex.qxh.activity;

import com.google.gson.reflect.TypeToken;
import com.dranevex.qxh.bean.Message;

import java.util.List;

/**
 * Fixes the type argument to List<Message>, so it stays recorded in the generic superclass.
 */
class MessageListActivity$1$1 extends TypeToken<List<Message>>
{
	MessageListActivity$1$1(MessageListActivity$1 callback)
	{
		this.callback = callback;
	}

	final MessageListActivity$1 callback;
	
}
