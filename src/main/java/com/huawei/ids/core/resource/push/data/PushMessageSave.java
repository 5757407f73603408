/*
 * Keeps pending push messages in a dedicated shared-preferences file, one entry per resId, with
 * the Gson JSON of the message as the value. saveMessageToPreferences inserts an entry when none
 * exists and otherwise overwrites it only with a higher version. The lookup methods parse stored
 * JSON back into PushInnerMessage, and deleteMessageFromPreferences removes an entry only after
 * such a lookup finds it. isVersionValid holds the version rule that PushMessageManager uses too.
 * One instance is shared through a holder class, and spUtil is resolved when that instance is
 * built.
 */
package com.huawei.ids.core.resource.push.data;

import com.google.gson.Gson;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.data.utils.VersionUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 该类提供了处理云侧推送资源时的存储管理接口，如：查询，插入，删除资源等接口
 *
 */
public class PushMessageSave {
    private static final String TAG = "PushMessageSave";
    private static final String EMPTY_STRING = "";
    /**
     * Name of the preferences file that holds every saved message; renaming it leaves
     * already-saved messages behind in the old file.
     */
    private static final String PUSH_RESOURCE_MESSAGE = "com.huawei.hiai_pushResourceMessage";

    /**
     * Resolved at construction, so ISpUtil must be in the container before the first getInstance
     * call.
     */
    private final ISpUtil spUtil = Container.getCurrent().getComponent(ISpUtil.class);

    public static PushMessageSave getInstance() {
        return PushMessageSave.PushMessageSaveHolder.INSTANCE;
    }

    // 将指定版本的云侧推送消息插入SharePreferences文件中
    private void savePushMessage(PushInnerMessage pushInnerMessage, String resId) {
        // 将pushInnerMessage消息转化为String
        Gson gson = new Gson();
        // Gson follows the SerializedName keys, so stored JSON uses the same keys as the push and
        // can be parsed back the same way.
        String stringMessage = gson.toJson(pushInnerMessage);
        // 插入该消息到文件中
        Logger.info(TAG, "setMessageToPreferences resId: %s", resId);
        // Writes under the resId key and replaces any earlier entry for that id.
        spUtil.storePrefToSpecifiedSp(ContextHolder.getAppContext(), resId, stringMessage, PUSH_RESOURCE_MESSAGE);
    }

    /**
     * 从SP文件中删除指定版本的云侧推送消息
     *
     * @param resId 云侧推送消息resId
     */
    public void deleteMessageFromPreferences(String resId) {
        // Removes the entry only when a lookup can parse it, so a stored value that is not valid
        // JSON for a message stays in place.
        Logger.info(TAG, "deleteMessageFromPreferences start");
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "deleteMessageFromPreferences: resId is null");
            return;
        }
        Optional<PushInnerMessage> innerMessageOptional = getMessageFromPreferencesByResId(resId);
        if (innerMessageOptional.orElse(null) == null) {
            Logger.error(TAG, "resId:%s is not existed in shared preferences, do not need to delete", resId);
            return;
        }
        // Deletion goes through a one-element key list within the push-message file only.
        spUtil.deletePrefFromSpecifiedSp(ContextHolder.getAppContext(), PUSH_RESOURCE_MESSAGE,
            Collections.singletonList(resId));
    }

    /**
     * 从SharePreferences中获取所有的PushInnerMessage内容
     *
     * @return SharePreferences中PUSH_RESOURCE_MESSAGE查询记录的结果
     */
    public Optional<List<PushInnerMessage>> getAllMessagesFromPreferences() {
        // Rebuilds every saved message; a missing file map or any value that fails to parse makes
        // the whole result empty.
        Logger.info(TAG, "getAllMessagesFromPreferences start");
        Map<String, ?> messageMaps = spUtil.getAllDataFromSpecifiedSp(ContextHolder.getAppContext(), PUSH_RESOURCE_MESSAGE);
        if (messageMaps == null) {
            Logger.error(TAG, "getAllMessagesFromPreferences: messageMaps is null");
            return Optional.empty();
        }
        List<PushInnerMessage> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : messageMaps.entrySet()) {
            Logger.info(TAG, "getAllMessagesFromPreferences key parse");
            Object valueObj = entry.getValue();
            // Values that are not strings are skipped silently instead of failing the call.
            if (valueObj instanceof String) {
                String value = (String) valueObj;
                PushInnerMessage resultMessage = GsonUtil.parseStrToObject(value, PushInnerMessage.class);
                // A single bad entry discards the messages already collected, so the caller sees
                // nothing for that pass.
                if (resultMessage == null) {
                    Logger.error(TAG, "getAllMessagesFromPreferences: parseStrToObject is null");
                    return Optional.empty();
                }
                list.add(resultMessage);
            }
        }
        // The list is never null, so an empty file gives a present but empty list.
        return Optional.ofNullable(list);
    }

    /**
     * 从SharePreferences中获取指定PushInnerMessage内容
     *
     * @param resId 云侧推送消息相关ResId
     * @return SharePreferences中PUSH_RESOURCE_MESSAGE查询记录的结果
     */
    public Optional<PushInnerMessage> getMessageFromPreferencesByResId(String resId) {
        // A blank id gives an empty result, which callers treat as "not stored".
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "getMessageFromPreferencesByResId: invalid innerMessage");
            return Optional.empty();
        }
        // A missing key returns the empty-string default, which the blank check below turns into
        // an empty Optional.
        String stringJson = spUtil
            .getPrefFromSpecifiedSp(ContextHolder.getAppContext(), resId, PUSH_RESOURCE_MESSAGE, EMPTY_STRING);
        if (StringUtils.isBlank(stringJson)) {
            Logger.warn(TAG, "getMessageFromPreferencesByResId: stringJson is null");
            return Optional.empty();
        }
        // Empty when the stored text cannot be parsed, just as when nothing is stored.
        return Optional.ofNullable(GsonUtil.parseStrToObject(stringJson, PushInnerMessage.class));
    }

    /**
     * 判断新版本是否比原始版本高
     *
     * @param existedVersion 原始版本
     * @param version        新版本
     * @return 新版本是否比原始版本高
     */
    public boolean isVersionValid(String existedVersion, String version) {
        // Returns true only when both versions are non-blank and VersionUtil.isHigherVersion ranks
        // the new version above the existing one.
        Logger.info(TAG, "isVersionValid start");
        if (StringUtils.isBlank(existedVersion) || StringUtils.isBlank(version)) {
            Logger.error(TAG, "isVersionValid: existedVersion or version is empty");
            return false;
        }
        // isHigherVersion takes the new version first and the existing one second; swapping them
        // reverses the rule.
        if (!VersionUtil.isHigherVersion(version, existedVersion)) {
            Logger.error(TAG, "isVersionValid: version is not higher than existedVersion, do not need update");
            return false;
        }
        Logger.info(TAG, "isVersionValid: version is higher than existedVersion, need update");
        return true;
    }

    /**
     * 将云侧推送消息保存到SP文件中，已存在时仅保存更高版本
     *
     * @param pushInnerMessage 云侧推送消息
     */
    public void saveMessageToPreferences(PushInnerMessage pushInnerMessage) {
        // Null messages and blank ids are dropped without being stored.
        if (pushInnerMessage == null) {
            Logger.error(TAG, "saveMessageToPreferences: invalid pushMessage");
            return;
        }
        String resId = pushInnerMessage.getResId();
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "saveMessageToPreferences: resId is null");
            return;
        }
        // A stored entry that cannot be parsed counts as absent, so the incoming message replaces
        // it.
        Optional<PushInnerMessage> preferencesMessageOptional = getMessageFromPreferencesByResId(resId);
        PushInnerMessage preferencesMessage = preferencesMessageOptional.orElse(null);
        if (preferencesMessage == null) {
            Logger.error(TAG, "resId: %s is not existed in shared preferences, insert it", resId);
            savePushMessage(pushInnerMessage, resId);
            return;
        }
        // For example, a repeated push with the same version is dropped whenever isHigherVersion
        // does not rank equal versions as higher.
        boolean isValidVersion = isVersionValid(preferencesMessage.getResVersion(), pushInnerMessage.getResVersion());
        if (isValidVersion) {
            Logger.info(TAG, "resVersion is valid, insert it");
            savePushMessage(pushInnerMessage, resId);
        } else {
            Logger.info(TAG, "resVersion is invalid, drop it");
        }
    }

    /**
     * 静态内部类实现单例模式
     *
     */
    private static class PushMessageSaveHolder {
        /**
         * Built on the first getInstance call; class initialization makes sure it is created only
         * once.
         */
        private static final PushMessageSave INSTANCE = new PushMessageSave();
    }
}
