// Stands in for dhroid's Dhroid: the framework's start-up entry point.
package net.duohuo.dhroid;

import android.app.Application;

import net.duohuo.dhroid.ioc.IocContainer;

public class Dhroid {
	public static void init(Application app) {
		IocContainer.getShare().initApplication(app);
	}
}
