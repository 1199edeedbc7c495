// Stands in for dhroid's CachePolicy: NOCACHE; ON_NET_ERROR answers a failed request with the last
// good body of the same request; CACHE_AndRefresh gives that body first, then the network one.
package net.duohuo.dhroid.net.cache;

public enum CachePolicy {
	POLICY_NOCACHE, POLICY_ON_NET_ERROR, POLICY_CACHE_AndRefresh
}
