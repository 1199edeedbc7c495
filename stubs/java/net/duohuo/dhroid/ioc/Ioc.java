// Stands in for dhroid's Ioc: Ioc.bind(Impl.class).to(Iface.class).scope(...) and Ioc.get(Iface.class).
package net.duohuo.dhroid.ioc;

public class Ioc {
	public static Instance bind(Class<?> implementation) {
		return new Instance(implementation);
	}

	/** The object bound to type, or null when nothing is bound. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> type) {
		Instance instance = IocContainer.getShare().bindings.get(type);
		return instance == null ? null : (T) instance.get();
	}
}
