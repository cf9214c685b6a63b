// Stand-in for Fabric Loader's ModInitializer in this project's test host.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
