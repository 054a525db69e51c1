// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): the base of a channel's restore.
package com.vallera.oversea.business;

public abstract class CTIBaseRestore implements IBaseRestore {
}
