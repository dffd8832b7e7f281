// Stand-in for Cloth Config's AutoConfig holder of a registered config.
package me.shedaniel.autoconfig;

public interface ConfigHolder<T extends ConfigData> {
    T getConfig();
}
