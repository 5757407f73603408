/*
 * Bound service that serves tile content to a tile manager: onBind hands out one binder for the
 * tile action, the manager reports status through it, and the ability replies with fresh tile
 * data. Status calls may arrive off the main thread; position, visibility and the manager proxy
 * are stored on the ability right away. The reply itself is posted to the main looper, which calls
 * getTileEntity and sends the result back through notifyTileUpdate.
 */
package com.huawei.watch.kit.tiles;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import watchkit.core.utils.logging.impl.Logger;

import java.lang.ref.WeakReference;

/**
 * Provide a basic implementation of notification and update services
 *
 */
public abstract class TileAbility extends Service {
    private int position = -1;

    private TileAdapter.TileAdapterStub adapter;

    private TileManager manager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean visible;

    private static class TileAbilityBinder extends TileAdapter.TileAdapterStub {

        /**
         * Held weakly so the binder does not keep the service reachable; once the ability is
         * collected, status calls are dropped.
         */
        private final WeakReference<TileAbility> abilityRef;

        private TileAbilityBinder(TileAbility ability) {
            this.abilityRef = new WeakReference<>(ability);
        }

        @Override
        public void onTileStatus(int position, TileStatus status, IBinder manager, boolean visible) {
            final TileAbility ability = abilityRef.get();
            if (ability == null) {
                return;
            }
            ability.position = position;
            ability.visible = visible;
            // Convert manager to proxy class.
            // If running within a single process, it will return original object,
            // otherwise it will return a proxy.
            ability.manager = TileManager.TileManagerStub.asInterface(manager);
            ability.handler.post(() -> {
                ability.handleStatus(status);
            });
        }
    }

    private void handleStatus(TileStatus status) {
        // getTileEntity runs even for TILE_HIDE, so subclasses see every status, but a hidden
        // tile's data is never sent.
        TileEntity tileEntity = getTileEntity(status);
        if (status == TileStatus.TILE_HIDE) {
            return;
        }
        if (tileEntity == null) {
            Logger.info("TileAbility", "Tile data is null, status: %{public}s", status);
            return;
        }
        if (manager == null) {
            Logger.error("TileAbility", "Manager is null, tile may not be updated");
            return;
        }
        try {
            manager.notifyTileUpdate(tileEntity, position);
        } catch (RemoteException ex) {
            Logger.error("TileAbility", "Call manager with remote exception.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        if ("com.huawei.watch.home.ACTION_TILE".equals(intent.getAction())) {
            // The binder is created lazily once and reused for every later bind with the tile
            // action; other actions or a null intent get no binder.
            if (adapter == null) {
                adapter = new TileAbilityBinder(this);
            }
            return adapter;
        }
        return null;
    }

    /**
     * Interface method to get card data
     *
     * @param status tile status
     *
     * @return Card data
     **/
    protected abstract TileEntity getTileEntity(TileStatus status);
}
