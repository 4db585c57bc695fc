package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's particle types: the one the mod draws its zones with.
 */
public class ParticleTypes {
    public static final ParticleTypes f_123744_ = new ParticleTypes();
}
