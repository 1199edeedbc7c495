// Stands in for dhroid's InjectUtil: the app declares no injected fields, so there is nothing to inject.
package net.duohuo.dhroid.ioc;

public class InjectUtil {
	public static void inject(Object target) {
	}
}
