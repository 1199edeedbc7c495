// Stands in for dhroid's Instance: one binding of an implementation class (created by its no-arg
// constructor) to the type it is looked up by.
package net.duohuo.dhroid.ioc;

public class Instance {
	public enum InstanceScope {
		SCOPE_SINGLETON
	}

	private final Class<?> implementation;
	private InstanceScope scope;
	private Object single;

	Instance(Class<?> implementation) {
		this.implementation = implementation;
	}

	public Instance to(Class<?> type) {
		IocContainer.getShare().bindings.put(type, this);
		return this;
	}

	public void scope(InstanceScope scope) {
		this.scope = scope;
	}

	synchronized Object get() {
		if (single != null) return single;
		try {
			Object o = implementation.getDeclaredConstructor().newInstance();
			if (scope == InstanceScope.SCOPE_SINGLETON) single = o;
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
