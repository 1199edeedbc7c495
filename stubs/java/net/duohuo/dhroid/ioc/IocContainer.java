// Stands in for dhroid's IocContainer: holds the application and the class bindings made through Ioc.
package net.duohuo.dhroid.ioc;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class IocContainer {
	private static final IocContainer share = new IocContainer();

	Application application;
	final Map<Class<?>, Instance> bindings = new HashMap<Class<?>, Instance>();

	public static IocContainer getShare() {
		return share;
	}

	public void initApplication(Application app) {
		application = app;
	}
}
