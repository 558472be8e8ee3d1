// Stand-in for WorldGuard 7's API.
package com.sk89q.worldguard.protection;

public interface ApplicableRegionSet {
    int size();
}
