/*
 * Loads two sets of character bitmaps from drawable resources and maps a one-character string to
 * the matching bitmap from one of the sets. The constructor decodes seventeen images into each of
 * the static lists bList and wList in a fixed order. numToBitmap turns the character into an index
 * into that same order, so the two must stay aligned. getOb creates the instance lazily on its
 * first call, and that first construction needs ContextUtil to already hold a context, because
 * every decode goes through its resources.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvivel.fishfinder.tsbk.R;

import java.util.ArrayList;

public class NumImgMg {
    /**
     * Created by getOb only while it is still null; later calls return the same object.
     */
    private static NumImgMg instance;
    /**
     * Set used when numToBitmap gets b true. Index i holds the image for the i-th entry of
     * numToBitmap's mapping: the digits 0 to 9, then the separator, ℃, ℉, F, M, v and %.
     */
    private static ArrayList<Bitmap> bList = new ArrayList<Bitmap>();
    /**
     * Set used when numToBitmap gets b false, in the same index order as bList.
     */
    private static ArrayList<Bitmap> wList = new ArrayList<Bitmap>();

    public static NumImgMg getOb() {
        if (instance == null) instance = new NumImgMg();
        return instance;
    }

    /**
     * Each call appends seventeen images to both static lists. Calling it directly as well as
     * through getOb therefore lengthens the lists, while lookups keep reading the first seventeen.
     * All decoding happens on the calling thread.
     */
    public NumImgMg() {
        Bitmap b0 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_a);
        bList.add(b0);
        Bitmap b1 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_b);
        bList.add(b1);
        Bitmap b2 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_c);
        bList.add(b2);
        Bitmap b3 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_d);
        bList.add(b3);
        Bitmap b4 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_e);
        bList.add(b4);
        Bitmap b5 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_f);
        bList.add(b5);
        Bitmap b6 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_g);
        bList.add(b6);
        Bitmap b7 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_h);
        bList.add(b7);
        Bitmap b8 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_i);
        bList.add(b8);
        Bitmap b9 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_j);
        bList.add(b9);
        // Indexes 10 to 16 follow in this order: the separator, ℃, ℉, F, M, v and %. The chain in
        // numToBitmap assumes exactly this order.
        Bitmap b_ = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_o);
        bList.add(b_);
        Bitmap b_c = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_oc);
        bList.add(b_c);
        Bitmap b_f = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_of);
        bList.add(b_f);
        Bitmap b_ft = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_ft);
        bList.add(b_ft);
        Bitmap b_m = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_m);
        bList.add(b_m);
        Bitmap b_v = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_v);
        bList.add(b_v);
        Bitmap b_k = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.b_k);
        bList.add(b_k);

        // The second set is filled in the same order as the first, so one index picks the same
        // character in either set.
        Bitmap w0 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_a);
        wList.add(w0);
        Bitmap w1 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_b);
        wList.add(w1);
        Bitmap w2 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_c);
        wList.add(w2);
        Bitmap w3 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_d);
        wList.add(w3);
        Bitmap w4 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_e);
        wList.add(w4);
        Bitmap w5 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_f);
        wList.add(w5);
        Bitmap w6 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_g);
        wList.add(w6);
        Bitmap w7 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_h);
        wList.add(w7);
        Bitmap w8 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_i);
        wList.add(w8);
        Bitmap w9 = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_j);
        wList.add(w9);
        Bitmap w_ = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_o);
        wList.add(w_);
        Bitmap w_c = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_oc);
        wList.add(w_c);
        Bitmap w_f = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_of);
        wList.add(w_f);
        Bitmap w_ft = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_ft);
        wList.add(w_ft);
        Bitmap w_m = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_m);
        wList.add(w_m);
        Bitmap w_v = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_v);
        wList.add(w_v);
        Bitmap w_k = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.w_k);
        wList.add(w_k);
    }

    /**
     * num must equal exactly one entry of the table. Any other string, including an empty or
     * multi-character one, returns null, and a null num throws at the first equals. For example,
     * "℉" with b false sets n to 12 and returns wList.get(12).
     */
    public Bitmap numToBitmap(String num, boolean b) {
        int n = 10;
        if (num.equals("0")) n = 0;
        else if (num.equals("1")) n = 1;
        else if (num.equals("2")) n = 2;
        else if (num.equals("3")) n = 3;
        else if (num.equals("4")) n = 4;
        else if (num.equals("5")) n = 5;
        else if (num.equals("6")) n = 6;
        else if (num.equals("7")) n = 7;
        else if (num.equals("8")) n = 8;
        else if (num.equals("9")) n = 9;
        else if (num.equals(",") || num.equals(".")) n = 10;
        else if (num.equals("℃")) n = 11;
        else if (num.equals("℉")) n = 12;
        else if (num.equals("F")) n = 13;
        else if (num.equals("M")) n = 14;
        else if (num.equals("v")) n = 15;
        else if (num.equals("%")) n = 16;
        else return null;
        // The size check returns null instead of throwing when a list holds n or fewer images.
        if (b) {
            if (n < bList.size()) return bList.get(n);
        } else {
            if (n < wList.size()) return wList.get(n);
        }
        return null;
    }
}
