/*
 * Runs a loop that sleeps on a lock until notified, then copies the session's pending view state
 * into its current state, applies it to the map, re-sorts the features when flagged, and drains
 * the queued tap and long-press points. Each point is either resolved inline against the feature
 * list, stopping at the first feature that reports a hit, or handed to a routine that gathers
 * every hit feature, narrows each to a level of its hit area and posts the outcome on the session
 * executor. Other threads add points to the two lists under each list's own lock and then notify
 * the lock; setting the stop flag before a notify ends the loop.
 */
package com.google.android.libraries.maps.bl;

import com.google.android.apps.gmm.map.api.model.zzw;
import com.google.android.libraries.maps.ba.zzar;
import com.google.android.libraries.maps.ba.zzx;
import com.google.android.libraries.maps.bd.zzs;
import com.google.android.libraries.maps.bi.zzj;
import com.google.android.libraries.maps.dc.zzc;
import com.google.android.libraries.maps.dc.zzi;
import com.google.android.libraries.maps.dc.zzm;
import com.google.android.libraries.maps.dc.zzn;
import com.google.android.libraries.maps.hi.zzad;
import com.google.android.libraries.maps.hj.zzbq;
import com.google.android.libraries.maps.hj.zzby;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 Worker that, each time it is notified on {@link #zzd}, hit-tests the queued taps and long
 presses against the features of the session and dispatches the results.
 */
final class zzbb implements Runnable {
    /** Set to stop the worker. */
    public boolean zze;
    /** Session the gestures are dispatched to. */
    public zzay zzf;
    /** Queued tap points. */
    public final List<zzw> zzb = new ArrayList<>();
    /** Queued long press points. */
    public final List<zzw> zzc = new ArrayList<>();
    /** Lock the worker waits on. */
    public final Object zzd = new Object();
    public final Executor zza;
    private final boolean zzg;

    /**
     * directDispatch chooses, for every point, between the multi-level candidate routine (true)
     * and the inline first-hit loop (false).
     */
    public zzbb(Executor executor, boolean directDispatch) {
        this.zza = executor;
        this.zzg = directDispatch;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                synchronized (this.zzd) {
                    // A notify with nothing queued still runs a full pass; an interrupt here is
                    // swallowed by the catch below, and the loop simply waits again.
                    this.zzd.wait();
                    // The stop flag is read only after a wakeup, so stopping needs zze set and
                    // then a notify on zzd.
                    if (this.zze) {
                        break;
                    }
                }
                zzay session = zzad.zza(this.zzf);
                session.zzl.acquire();
                // Copy the state from zzk into zzj under the session lock.
                synchronized (session) {
                    zzbc current = session.zzj;
                    zzbc pending = session.zzk;
                    current.zza = pending.zza;
                    current.zzb = pending.zzb;
                    current.zzc = pending.zzc;
                }
                // The map is updated from the copy in zzj outside the session lock, so writes to
                // zzk made meanwhile do not affect this pass.
                session.zzi.zza(session.zzj.zza);
                session.zzi.zzb(session.zzj.zzb, session.zzj.zzc);
                synchronized (session) {
                    if (session.zzg) {
                        // When the session flags its feature list as changed, each feature is
                        // refreshed through zzj() before sorting with zzay.zza, and the flag is
                        // cleared so later passes skip this work.
                        for (int i = 0; i < session.zzf.size(); i++) {
                            session.zzf.get(i).zzj();
                        }
                        Collections.sort(session.zzf, zzay.zza);
                        session.zzg = false;
                    }
                }
                zzbq taps;
                synchronized (this.zzb) {
                    // Snapshot and clear under the list's lock, so points queued during dispatch
                    // wait for the next pass instead of being lost or handled twice.
                    taps = zzby.zza(this.zzb);
                    this.zzb.clear();
                }
                Iterator<zzw> tapIterator = taps.iterator();
                while (tapIterator.hasNext()) {
                    zzw point = tapIterator.next();
                    if (this.zzg) {
                        zza(session, zzx.TAP, point);
                    } else {
                        // Taps use session.zze as the half width of the hit area, while long
                        // presses below use 0, which gives a point target.
                        zzn hitTarget = zza(session.zzi, session.zze, point);
                        zzx tapGesture = zzx.TAP;
                        Iterator<zzc> features = session.zzf.iterator();
                        boolean dispatched = false;
                        while (true) {
                            if (!features.hasNext()) {
                                break;
                            }
                            zzi result = zzay.zza(features.next(), tapGesture, hitTarget);
                            // The first feature that returns a result wins and the rest are not
                            // tested, so the order from the sort decides precedence.
                            if (result != null) {
                                if (result.zze != null && result.zzf != null) {
                                    result.zza(point);
                                }
                                dispatched = true;
                                break;
                            }
                        }
                        if (!dispatched && tapGesture != zzx.TAP) {
                            session.zzn.zza(new zzj());
                        }
                    }
                }
                zzbq longPresses;
                synchronized (this.zzc) {
                    longPresses = zzby.zza(this.zzc);
                    this.zzc.clear();
                }
                Iterator<zzw> longPressIterator = longPresses.iterator();
                while (longPressIterator.hasNext()) {
                    zzw point2 = longPressIterator.next();
                    if (this.zzg) {
                        zza(session, zzx.LONG_PRESS, point2);
                    } else {
                        zzn hitTarget2 = zza(session.zzi, 0.0f, point2);
                        zzx longPressGesture = zzx.LONG_PRESS;
                        Iterator<zzc> longPressFeatures = session.zzf.iterator();
                        boolean dispatched2 = false;
                        while (true) {
                            if (!longPressFeatures.hasNext()) {
                                break;
                            }
                            zzi result2 = zzay.zza(longPressFeatures.next(), longPressGesture, hitTarget2);
                            if (result2 != null) {
                                if (result2.zze != null && result2.zzf != null) {
                                    result2.zza(point2);
                                }
                                dispatched2 = true;
                                break;
                            }
                        }
                        if (!dispatched2 && longPressGesture != zzx.TAP) {
                            session.zzn.zza(new zzj());
                        }
                    }
                }
                session.zzl.release();
            } catch (InterruptedException e) {
            }
        }
        // The session reference is cleared only once the loop has ended.
        this.zzf = null;
    }

    /** Creates a hit target around the point; a zero half width gives a point hit target. */
    private static zzn zza(zzs map, float tapAreaHalfWidth, zzw point) {
        // Exact float comparison: only a half width of exactly zero selects the point target zzm;
        // any other value, however small, builds an area target.
        if (tapAreaHalfWidth == 0.0f) {
            return new zzm(point, map);
        }
        return new zzn(point, tapAreaHalfWidth, map);
    }

    /**
     * Collects the features hit at the point, narrows each candidate to the smallest hit area and
     * dispatches the chosen candidate, or the miss, on the session's executor.
     */
    private static void zza(zzay session, zzx gestureType, zzw screenPoint) {
        com.google.android.libraries.maps.ba.zzay handler;
        int[] maxZoomLevels;
        // For taps the level table comes from the dispatcher, and an empty table means the tap is
        // ignored; long presses use the fixed table zzay.zzc.
        if (gestureType == zzx.TAP) {
            maxZoomLevels = session.zzo.zzc;
            if (maxZoomLevels.length == 0) {
                return;
            }
        } else {
            maxZoomLevels = zzay.zzc;
        }
        ArrayList candidates = new ArrayList<>();
        // The first pass uses the table's last entry times the scale session.zzd as the half
        // width; for example, levels {1, 2, 4} with scale 10 give 40.
        zzn hitTarget = zza(session.zzi, maxZoomLevels[maxZoomLevels.length - 1] * session.zzd, screenPoint);
        for (zzc feature : session.zzf) {
            if (zzay.zza(feature, gestureType, hitTarget) != null && (handler = session.zzh.get(feature)) != null) {
                // Tap candidates start at the last level index; long presses start at -1, which
                // the narrowing loop below never matches, so they keep -1.
                int tapZoomLevel = gestureType == zzx.TAP ? maxZoomLevels.length - 1 : -1;
                zzef candidate;
                if (feature instanceof com.google.android.libraries.maps.dc.zzx) {
                    com.google.android.libraries.maps.dc.zzx token = (com.google.android.libraries.maps.dc.zzx) feature;
                    candidate = new zzbr(handler, tapZoomLevel, feature, token.zze(), token.f_());
                } else {
                    candidate = new zzef(handler, tapZoomLevel, feature);
                }
                candidates.add(candidate);
            }
        }
        // Walks the remaining levels from the last-but-one down to 0; a candidate moves to a level
        // only if it sits at the level just above and is hit there, so it ends at the lowest index
        // of an unbroken run of hits. With three levels, a feature hit at indices 2 and 1 but not
        // 0 ends at 1.
        for (int zoomLevel = maxZoomLevels.length - 2; zoomLevel >= 0; zoomLevel--) {
            zzn hitTarget2 = zza(session.zzi, session.zzd * maxZoomLevels[zoomLevel], screenPoint);
            Iterator candidateIterator = candidates.iterator();
            while (candidateIterator.hasNext()) {
                zzef candidate2 = (zzef) candidateIterator.next();
                if (candidate2.zzb == zoomLevel + 1 && zzay.zza(candidate2.zzc, gestureType, hitTarget2) != null) {
                    candidate2.zzb = zoomLevel;
                }
            }
        }
        if (gestureType == zzx.TAP) {
            // Only tap candidates are sorted, by zzay.zzb, before the dispatcher's chooser picks
            // one of them against the screen point.
            Collections.sort(candidates, zzay.zzb);
        }
        zzbh dispatcher = session.zzo;
        zzar chosen = !candidates.isEmpty() ? dispatcher.zza.zza(candidates, screenPoint) : null;
        // When nothing is chosen, a miss is posted: zzbe for taps, zzbd for long presses.
        if (chosen == null) {
            if (gestureType == zzx.TAP) {
                session.zzp.execute(new zzbe(dispatcher, screenPoint));
                return;
            } else {
                session.zzp.execute(new zzbd(dispatcher, screenPoint));
                return;
            }
        }
        com.google.android.libraries.maps.ba.zzay chosenHandler = chosen.zza();
        // A chosen handler that is not a zza gets zzbf with the choice for a tap, or zzbi with
        // only the point for a long press; a zza handler is first told through zzg() on this
        // thread, then zzbg is posted with the gesture type.
        if (!(chosenHandler instanceof zza)) {
            if (gestureType == zzx.TAP) {
                session.zzp.execute(new zzbf(dispatcher, chosen, screenPoint));
                return;
            } else {
                session.zzp.execute(new zzbi(dispatcher, screenPoint));
                return;
            }
        } else {
            ((zza) chosenHandler).zzg();
            session.zzp.execute(new zzbg(chosenHandler, gestureType));
            return;
        }
    }

}
