/*
 * Singleton registry that maps each UpgradeTypeKeys name to the strategy handling that type.
 * registerStrategies must run before getStrategy; until then the map is empty and every lookup
 * returns null. Every strategy in the map shares the one FirmwareUpgradeBiz given at registration.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 升级策略的工厂，用来创建不同的升级策略对象
 */
public class UpgradeStrategyRegistry {
    /**
     * volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile UpgradeStrategyRegistry instance;
    private static Lock lock = new ReentrantLock();
    /**
     * Keyed by the exact UpgradeTypeKeys strings. Registering again overwrites each entry with a
     * new object built on the new upgradeBiz.
     */
    private HashMap<String, UpgradeStrategy> strategies = new HashMap<>();
    private FirmwareUpgradeBiz upgradeBiz;

    private UpgradeStrategyRegistry(){

    }

    public static UpgradeStrategyRegistry getInstance(){
        if(instance == null){
            lock.lock();
            try{
                if(instance == null){
                    instance = new UpgradeStrategyRegistry();
                }
            }finally {
                lock.unlock();
            }
        }
        return instance;
    }

    /**
     * Later calls with the same upgradeBiz return at once; another one (a new SDK start's) fills
     * the map again, so every strategy uses the upgradeBiz of the current start.
     */
    public void registerStrategies(FirmwareUpgradeBiz upgradeBiz){
        // The upgradeBiz comparison is by reference, not equals.
        if(strategies.keySet().size() > 0 && this.upgradeBiz == upgradeBiz)
            return;
        this.upgradeBiz = upgradeBiz;
        strategies.put(UpgradeTypeKeys.PLATFORM, new PlatformUpgrade(upgradeBiz));
        // The gimbal keys share GimbalUpgrade and differ only in the cmdId byte given here.
        strategies.put(UpgradeTypeKeys.YUNTAI_6K, new GimbalUpgrade(upgradeBiz, (byte)0x14));
        strategies.put(UpgradeTypeKeys.YUNTAI_1K, new GimbalUpgrade(upgradeBiz, (byte)0x1a));
        strategies.put(UpgradeTypeKeys.YUNTAI_SMALL_DOUBLE_LIGHT, new GimbalUpgrade(upgradeBiz, (byte)0x1c));
        strategies.put(UpgradeTypeKeys.YUNTAI_8KC, new GimbalUpgrade(upgradeBiz, (byte)0x1e));
        strategies.put(UpgradeTypeKeys.YUNTAI_FOUR_LIGHT, new GimbalUpgrade(upgradeBiz, (byte)0x1f));
        strategies.put(UpgradeTypeKeys.YUNTAI_MULTI_MOUNT, new GimbalUpgrade(upgradeBiz, (byte)0xf1));
        strategies.put(UpgradeTypeKeys.YUNTAI_ADAPTER_RING, new GimbalUpgrade(upgradeBiz, (byte)0xf2));
        strategies.put(UpgradeTypeKeys.PICTURE_TRANSLATE, new PictureTranslateUpgrade(upgradeBiz));
        strategies.put(UpgradeTypeKeys.CAMERA, new CameraUpgrade(upgradeBiz));
        // Three keys, three separate BatteryUpgrade objects with the same behaviour.
        strategies.put(UpgradeTypeKeys.BATTERY_06, new BatteryUpgrade(upgradeBiz));
        strategies.put(UpgradeTypeKeys.BATTERY_07, new BatteryUpgrade(upgradeBiz));
        strategies.put(UpgradeTypeKeys.BATTERY_08, new BatteryUpgrade(upgradeBiz));
        strategies.put(UpgradeTypeKeys.COPROCESSOR, new CoprocessorUpgrade(upgradeBiz));
        strategies.put(UpgradeTypeKeys.FLY_CONTROL, new FlyControlUpgrade(upgradeBiz));
    }

    /**
     * Exact, case-sensitive HashMap lookup; an unknown name or an unregistered map gives null,
     * which callers must check.
     */
    public UpgradeStrategy getStrategy(String name){
        UpgradeStrategy strategy = strategies.get(name);
        if(strategy == null)
            return null;
        return strategy;
    }
}
