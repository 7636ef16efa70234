// Stand-in for the maker's SDK sound helper: plays a raw sound through one SoundPool.
package com.vison.baselibrary.utils;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundPoolUtil {
    private static SoundPool soundPool;
    private static final Map<Integer, Integer> sounds = new HashMap<>();

    public static synchronized void play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(3).build();
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                if (status == 0) pool.play(soundId, 1, 1, 1, 0, 1);
            });
        }
        Integer soundId = sounds.get(rawId);
        if (soundId == null) {
            sounds.put(rawId, soundPool.load(context.getApplicationContext(), rawId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
