// Stand-in for the ad SDK's StringHasher: the type its hashing classes and views are marked with.
package net.belvevo.belvevoAdnet.common;

public interface StringHasher
{
}
