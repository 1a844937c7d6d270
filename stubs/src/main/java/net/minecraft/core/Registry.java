// Stand-in for Minecraft: a registry of T, used here as a type only.
package net.minecraft.core;

public interface Registry<T> {
}
