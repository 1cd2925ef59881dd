package com.dortedex.thinwizard;

/**
 *	A <code>ResourcePool</code> that may be used from several threads at once.
 */
public class ResourcePoolThreadSafe {
	/**
	 * Subclasses touching myPool directly must hold this object's lock.
	 */
	protected ResourcePool myPool;

	public ResourcePoolThreadSafe(ResourcePool.ResourceEntryFactory aResourceFactory) {
		myPool = new ResourcePool(aResourceFactory);
	}

	/**
	 *	Gets an instance from the pool, or a new one; null if the factory fails.
	 */
	public synchronized Object get() {
		return myPool.get();
	}

	/**
	 *	Puts back an instance for reuse.
	 */
	public synchronized void put(Object anObject) {
		myPool.put(anObject);
	}
}
