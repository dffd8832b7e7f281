// Stand-in for Cloth Config's AutoConfig marker of config classes.
package me.shedaniel.autoconfig;

public interface ConfigData {
}
