/*
 * Represents an integer-coded constant whose equality and hash depend only on its value, and whose
 * toString reports the name of the public static final field of this class holding an equal
 * constant. Those names are found by reflection on the first toString call and cached in two
 * static maps guarded by one lock.
 */
package com.google.common.logging;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class zze implements zzg, zzx, Serializable {
	/**
	 * Value-keyed index filled alongside zzv; its monitor also serializes the one-time reflective
	 * scan.
	 */
	private static final HashMap<zza, zze> zzu = new HashMap();
	private static final HashMap<zze, Field> zzv = new HashMap();
	/**
	 * Set only after a full scan, so an IllegalAccessException leaves it false and the next
	 * toString repeats the scan.
	 */
	private static boolean zzw = false;
	public final int zza;

	private static final class zza {
		private final int zza;

		zza(int value) {
			this.zza = value;
		}

		@Override
		public final boolean equals(Object other) {
			boolean result;
			if(((other instanceof zza)) && (this.zza == ((zza)other).zza)) {
				result = true;
			}
			else {
				result = false;
			}

			return result;
		}

		@Override
		public final int hashCode() {
			return this.zza * 0x1F + 0;
		}
	}

	private zze(int value) {
		super();
		this.zza = value;
	}

	zze(int value, byte unused) {
		this(value);
	}

	@Override
	public final int zza() {
		return this.zza;
	}

	@Override
	public boolean equals(Object other) {
		boolean result;
		if((other instanceof zze) && this.zza == ((zze)other).zza) {
			result = true;
		}
		else {
			result = false;
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Uses only the value, matching equals: value 3 gives 3 * 31 + 0 = 93.
		return this.zza * 0x1F + 0;
	}

	@Override
	public String toString() {
		// Lazily maps every public static final constant of this class to its declaring field.
		synchronized(zze.zzu) {
			if(!zze.zzw) {
				for(Field field : zze.class.getFields()) {
					int modifiers = field.getModifiers();
					if((zze.class.equals(field.getType())) && (Modifier.isPublic(modifiers)) && (Modifier.isStatic(modifiers))
							&& (Modifier.isFinal(modifiers))) {
						try {
							zze constant = ((zze)field.get(null));
							// If two constants share a value, the field iterated later replaces
							// the earlier one in both maps.
							zze.zzu.put(new zza(constant.zza), constant);
							zze.zzv.put(constant, field);
						}
						catch(IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				}

				zze.zzw = true;
			}
		}

		// The lookup goes through equals and hashCode, so any instance with a constant's value
		// resolves to that constant's field name; with no match the map returns null.
		return zze.zzv.get(this).getName();
	}
}
