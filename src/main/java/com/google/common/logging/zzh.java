/*
 * Represents an integer-coded constant that can be looked up by value and printed by field name. A
 * lazy one-time scan of this class's public static final fields of its own type fills a
 * value-keyed map and a constant-to-field map. Both the static lookup and toString run that scan
 * first, so neither depends on the other being called earlier.
 */
package com.google.common.logging;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class zzh implements zzi, zzj, zzl, zzz, Serializable {
	private static final HashMap<zza, zzh> zzc = new HashMap();
	private static final HashMap<zzh, Field> zzd = new HashMap();
	/**
	 * Becomes true only after a scan finishes; a thrown IllegalAccessException leaves it false, so
	 * the next call scans again.
	 */
	private static boolean zze = false;
	private final int zzf;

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

	// Lazily maps every public static final constant of this class to its value and declaring field.
	private static void zzb() {
		synchronized(zzh.zzc) {
			// Read under the lock, so concurrent first callers scan only once and all see the
			// filled maps.
			if(zzh.zze) {
				return;
			}

			for(Field field : zzh.class.getFields()) {
				int modifiers = field.getModifiers();
				if((zzh.class.equals(field.getType())) && (Modifier.isPublic(modifiers)) && (Modifier.isStatic(modifiers))
						&& (Modifier.isFinal(modifiers))) {
					try {
						zzh constant = ((zzh)field.get(null));
						zzh.zzc.put(new zza(constant.zzf), constant);
						zzh.zzd.put(constant, field);
					}
					catch(IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}

			zzh.zze = true;
		}
	}

	/**
	 * HashMap.get yields null when no declared constant carries this value.
	 */
	private static zzh zzb(int value) {
		zzh.zzb();
		return zzh.zzc.get(new zza(value));
	}

	public static zzh zza(int value) {
		return zzh.zzb(value);
	}

	private zzh(int value) {
		super();
		this.zzf = value;
	}

	zzh(int value, byte unused) {
		this(value);
	}

	@Override
	public final int zza() {
		return this.zzf;
	}

	@Override
	public boolean equals(Object other) {
		boolean result;
		// Accepts any zzz implementation through zza(), not only zzh instances; hashCode stays
		// consistent because it uses only the value.
		if((other instanceof zzz) && (this.zzf == ((zzz)other).zza())) {
			result = true;
		}
		else {
			result = false;
		}

		return result;
	}

	@Override
	public int hashCode() {
		return this.zzf * 0x1F + 0;
	}

	@Override
	public String toString() {
		// Runs the scan first so zzd is filled before the field lookup.
		zzh.zzb();
		return zzh.zzd.get(this).getName();
	}
}
