/*
 * Stand-in for the support library's task-stack builder under the short name the code calls;
 * it hands each call on to the platform's android.app.TaskStackBuilder.
 */
package android.support.v4.app;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class aw {

	private final TaskStackBuilder stack;

	private aw(Context context) {
		stack = TaskStackBuilder.create(context);
	}

	public static aw a(Context context) {
		return new aw(context);
	}

	/** Adds the parent stack of the activity. */
	public aw a(Class<?> activity) {
		stack.addParentStack(activity);
		return this;
	}

	/** Adds the next intent. */
	public aw a(Intent intent) {
		stack.addNextIntent(intent);
		return this;
	}

	/** The pending intent for the whole stack. */
	public PendingIntent a(int requestCode, int flags) {
		return stack.getPendingIntent(requestCode, flags);
	}
}
