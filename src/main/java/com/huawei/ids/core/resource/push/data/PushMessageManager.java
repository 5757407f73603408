/*
 * Processes resource messages pushed from the cloud. handleMessage reads the "message" value from
 * the raw JSON and parses it into PushInnerMessage objects. For each resource that is already
 * installed locally and arrives with a higher version, it saves the message through
 * PushMessageSave and starts a download. A download proceeds when auto-update is on, and either
 * the link is Wi-Fi that is not a hotspot or the resource allows mobile download. On success the
 * file is labelled and the saved message is removed; on failure the resource goes to ResDispatcher
 * and the message stays saved. updateAllPushResources, driven by the periodic job, reads the saved
 * messages again but acts on only the first one in each pass.
 */
package com.huawei.ids.core.resource.push.data;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISwitchUtil;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.local.common.IFileLabelUtil;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResourcePriority;
import com.huawei.ids.core.resource.dispatch.ResDispatcher;
import com.huawei.ids.core.resource.utils.RequestUtil;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * 该模块提供了处理云侧推送资源时必需接口，如：下载，安装，更新能力包等接口
 *
 */
public class PushMessageManager {
    private static final String TAG = "PushMessageManager";
    /**
     * Key in the outer push JSON whose value holds the array of inner messages.
     */
    private static final String MESSAGE_PIPE_MESSAGE = "message";
    /**
     * Used when the key is missing; Gson returns null for an empty string, so such a push ends as
     * "nothing to do".
     */
    private static final String EMPTY_STRING = "";
    private static final String PUSH_REQUEST_SUCCESS = "SUCCESS";

    private static final int WLAN_SWITCH_OPEN = 1;
    private static final int WLAN_SWITCH_CLOSE = 0;
    private static final int PLUGIN_DOWNLOAD_TYPE = 3;
    private static final int MESSAGE_PARSE_ERROR = -3;
    /**
     * Resolved once, when the singleton is built, so INetworkUtil must be registered in the
     * container before the first getInstance call.
     */
    private final INetworkUtil networkUtil = Container.getCurrent().getComponent(INetworkUtil.class);

    /**
     * Holder idiom: the instance is created on first call, and class initialization makes that
     * creation happen only once across threads.
     */
    public static PushMessageManager getInstance() {
        return PushMessageManager.PushResourceManagerHolder.INSTANCE;
    }

    /**
     * 判断资源库中是否存在该资源的更低版本，存在则需要更新
     *
     * @param pushInnerMessage 推送消息
     * @return 是否需要更新PushInnerMessage中推送资源
     */
    private boolean checkNeedUpdate(PushInnerMessage pushInnerMessage) {
        // Returns true only when the local package database has a version for this resId and
        // VersionUtil.isHigherVersion ranks the pushed version above it. As a result, a push can
        // update an installed resource but can never bring in one that is not installed.
        Logger.info(TAG, "checkNeedUpdate start");
        // Validate pushInnerMessage
        if (pushInnerMessage == null) {
            Logger.error(TAG, "checkNeedUpdate: pushInnerMessage is null");
            return false;
        }
        // A blank version means the resId is not in the local package database.
        String resPackageVersion = ResDatabaseUtil.getVersionByResId(pushInnerMessage.getResId());
        if (StringUtils.isBlank(resPackageVersion)) {
            Logger.info(TAG, "resId is not existed in ResPackage, do not need to update");
            return false;
        }
        Logger.info(TAG, "resPackageVersion:%s", resPackageVersion);
        PushMessageSave pushMessageSaveObj = PushMessageSave.getInstance();
        // Argument order matters here: stored version first, pushed version second.
        if (pushMessageSaveObj.isVersionValid(resPackageVersion, pushInnerMessage.getResVersion())) {
            return true;
        } else {
            Logger.info(TAG, "resPackageVersion existed in ResPackage is invalid, drop it");
            return false;
        }
    }

    /**
     * Builds the one-element list that ResDispatcher expects when a direct download fails. Unlike
     * the download request it also carries id, domain, version and priority; a size that cannot be
     * parsed, including null, becomes 0.
     */
    private List<ResDetailCore> convertPushMsgToResDetail(PushInnerMessage pushInnerMsg) {
        ResDetailCore resDetail = new ResDetailCore();
        resDetail.setResId(pushInnerMsg.getResId());
        resDetail.setDomain(pushInnerMsg.getDomain());
        resDetail.setResVersion(pushInnerMsg.getResVersion());
        resDetail.setResDigest(pushInnerMsg.getDigest());
        resDetail.setResUrl(pushInnerMsg.getResUrl());
        resDetail.setPriority(pushInnerMsg.getResPriority());
        try {
            resDetail.setResSize(Integer.parseInt(pushInnerMsg.getResSize()));
        } catch (NumberFormatException exception) {
            Logger.warn(TAG, "parse resSize occurs number format exception");
            resDetail.setResSize(0);
        }
        List<ResDetailCore> resDetailList = new ArrayList<>();
        resDetailList.add(resDetail);
        return resDetailList;
    }

    /**
     * Static so the anonymous download listener can call it. Removing the saved message stops
     * updateAllPushResources from downloading the same resource again.
     */
    private static void handleDownloadSuccess(String resId) {
        Logger.info(TAG, "handleDownloadSuccess start");
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "handleDownloadSuccess: resId is null");
            return;
        }
        PushMessageSave pushMessageSaveObj = PushMessageSave.getInstance();
        Optional<PushInnerMessage> pushInnerMessage = pushMessageSaveObj.getMessageFromPreferencesByResId(resId);
        // Equivalent to an isPresent check; a missing or unparsable saved entry leaves nothing to
        // delete.
        if (pushInnerMessage.orElse(null) == null) {
            Logger.info(TAG, "handleDownloadSuccess: resource downloaded by resUrl is not existed in SP, return");
            return;
        }
        pushMessageSaveObj.deleteMessageFromPreferences(pushInnerMessage.get().getResId());
    }

    /**
     * 接收云侧消息时解析消息
     *
     * @param message 云侧推送消息
     * @return 返回解析后的PushInnerMessage对象列表
     */
    private Optional<List<PushInnerMessage>> parsePushMessages(String message) {
        // Expects JSON text for an array of message objects; malformed JSON or a null result from
        // Gson, such as for empty input, gives an empty Optional.
        Logger.info(TAG, "parsePushMessage start");
        List<PushInnerMessage> messageList;
        try {
            messageList =
                GsonUtil.getGson().fromJson(message, new TypeToken<List<PushInnerMessage>>() {}.getType());
        } catch (JsonSyntaxException exception) {
            Logger.error(TAG, "parsePushMessage JsonSyntaxException");
            messageList = null;
        }
        if (messageList == null) {
            Logger.error(TAG, "parsePushMessage messageList is null");
            return Optional.empty();
        }
        for (PushInnerMessage innerMessage : messageList) {
            Logger.info(TAG, "pushInnerMessage: %s", innerMessage.toString());
        }
        // The list is known to be non-null at this point, so the Optional is always present here.
        return Optional.ofNullable(messageList);
    }

    /**
     * 通过下载模块下载指定InnerMessage路径的资源
     *
     * @param pushInnerMessage 云侧推送消息
     */
    public void addPushResourceDownloadTask(PushInnerMessage pushInnerMessage) {
        // Public entry point used both for fresh pushes and by updateAllPushResources; each call
        // starts at most one download.
        Logger.info(TAG, "addPushResourceDownloadTask start");
        if (pushInnerMessage == null) {
            Logger.error(TAG, "addPushResourceDownloadTask: pushInnerMessage is empty");
            return;
        }
        // Validate AutoUpdateModelState switch
        ISwitchUtil switchUtil = Container.getCurrent().getComponent(ISwitchUtil.class);
        // Checked here as well as in the job, because handleMessage reaches this method without
        // going through the job.
        boolean isAutoUpdateModelState = switchUtil.isAutoUpdateSwitchOn();
        if (!isAutoUpdateModelState) {
            Logger.warn(TAG, "addPushResourceDownloadTask: AutoUpdateModelState is false, do not need to update");
            return;
        }
        // Check support mobile network download or not, if not support, and not wifi connected, return
        if (!networkUtil.isHotSpotConnected(ContextHolder.getAppContext()) &&
            networkUtil.isWifiConnected(ContextHolder.getAppContext())) {
            // Reached only when Wi-Fi is connected and no hotspot is detected; the resource's own
            // mobile-download setting is then not consulted.
            Logger.info(TAG, "wifi connected, begin download");
        } else {
            // Covers hotspot links, mobile data and no network alike: the download proceeds only
            // if the database marks this resId and domain as allowed on mobile.
            String resId = pushInnerMessage.getResId();
            String domain = pushInnerMessage.getDomain();
            if (!ResDatabaseUtil.checkSupportMobileDownload(resId, domain)) {
                Logger.info(TAG, "the resource not support mobile download");
                return;
            }
            Logger.info(TAG, "the resource support mobile download, begin download");
        }
        // Download resource
        Logger.info(TAG, "star download request");
        // Same fallback as convertPushMsgToResDetail: a size that is null or not numeric becomes
        // 0.
        int resSize;
        try {
            resSize = Integer.parseInt(pushInnerMessage.getResSize());
        } catch (NumberFormatException exception) {
            Logger.warn(TAG, "parse resSize occurs number format exception");
            resSize = 0;
        }
        // Only URL, digest and size reach the downloader; the id, version and domain stay in the
        // saved message.
        ResDetailCore downloadResDetail = ResDetailCore.builder()
            .resUrl(pushInnerMessage.getResUrl())
            .resDigest(pushInnerMessage.getDigest())
            .resSize(resSize)
            .build();
        RequestUtil.downloadByResDetail(downloadResDetail, new RequestUtil.IDownloadListener() {
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadSuccess(String resId, String resUrl, String resPath) {
                Logger.debug(TAG, "RequestUtil onDownloadSuccess");
                IFileLabelUtil fileLabelUtil = Container.getCurrent().getComponent(IFileLabelUtil.class);
                File file = new File(resPath);
                // Labels the downloaded path with FileLabel.S2 before the saved message is
                // cleared.
                fileLabelUtil.setDirLabel(file, IFileLabelUtil.FileLabel.S2);
                PushMessageManager.handleDownloadSuccess(resId);
            }

            @Override
            public void onDownloadFailed(int errorCode) {
                Logger.error(TAG, "RequestUtil onDownloadFailed: " + errorCode);
                // The saved message is not removed on failure, so a later periodic pass can try it
                // again; meanwhile the dispatcher receives the full resource details.
                List<ResDetailCore> resDetailList = convertPushMsgToResDetail(pushInnerMessage);
                ResDispatcher.getInstance().dispatchRes(resDetailList);
            }
        });
    }

    /**
     * 接收云侧消息时解析消息
     *
     * @param msg 传入的消息内容
     */
    public void handleMessage(String msg) {
        // Entry point for raw push text, which is expected as an object whose "message" value is
        // the array of inner messages. Blank input, JSON that fastjson rejects, and an empty or
        // unparsable array each end the call without any effect.
        Logger.info(TAG, "handleMessage start");
        // Validate msg
        if (StringUtils.isBlank(msg)) {
            Logger.error(TAG, "handleMessage: msg is empty");
            return;
        }
        // Transform string msg to jsonObject
        try {
            JSONObject jsonObject = JSON.parseObject(msg);
            // Parse pushMessage
            String pushMessage;
            // fastjson's getString returns a nested array as its JSON text, so the value may be
            // either a real array or a string that holds one.
            if (jsonObject.containsKey(MESSAGE_PIPE_MESSAGE)) {
                pushMessage = jsonObject.getString(MESSAGE_PIPE_MESSAGE);
            } else {
                pushMessage = EMPTY_STRING;
            }
            Logger.info(TAG, "handleMessage pushMessage: %s", pushMessage);
            Optional<List<PushInnerMessage>> pushInnerMessagesOptional = parsePushMessages(pushMessage);
            List<PushInnerMessage> pushInnerMessageList = pushInnerMessagesOptional.orElse(null);
            // An empty array is treated the same as a failed parse.
            if (pushInnerMessageList == null || pushInnerMessageList.isEmpty()) {
                Logger.error(TAG, "handleMessage: message is null");
                return;
            }
            // Each element is handled on its own: an element that does not qualify is skipped, and
            // the loop continues with the rest.
            for (PushInnerMessage pushInnerMessage : pushInnerMessageList) {
                // Determine whether the resource in InnerMessage needs to be updated according to the resId resVersion
                boolean needUpdate = checkNeedUpdate(pushInnerMessage);
                if (!needUpdate) {
                    Logger.warn(TAG, "the message pushed invalid, do not need to update");
                    continue;
                }
                Logger.info(TAG, "start save push message to shared preferences");
                // 将新的云推消息存入到SP文件中
                PushMessageSave pushMessageSaveObj = PushMessageSave.getInstance();
                // Saved before the download starts, so the periodic job can pick it up if the
                // download fails. Save only overwrites an existing entry with a higher version.
                pushMessageSaveObj.saveMessageToPreferences(pushInnerMessage);
                addPushResourceDownloadTask(pushInnerMessage);
            }
        } catch (JSONException exception) {
            Logger.error(TAG, "handleMessage failed JSONException: ");
        }
    }

    /**
     * 解析云侧推送消息PushAppCustom对象的字符串
     *
     * @param pushInnerMessage  云侧推送消息
     * @param isMultiplePackage 是否多能力包业务
     * @return 解析后的appCustom对象
     */
    public Optional<PushAppCustom> parsePushInnerMessage(PushInnerMessage pushInnerMessage, boolean isMultiplePackage) {
        // The caller must pass a non-null message. A null id, version or priority gives an empty
        // result before appCustom is looked at.
        if (pushInnerMessage.getResId() == null || pushInnerMessage.getResVersion() == null ||
            pushInnerMessage.getResPriority() == null) {
            return Optional.empty();
        }
        String resPriority = pushInnerMessage.getResPriority();
        // Priority has to match the text of HIGH, MEDIUM or LOW exactly, so for example different
        // casing is rejected.
        if (!resPriority.equals(ResourcePriority.HIGH.getPriority()) &&
            !resPriority.equals(ResourcePriority.MEDIUM.getPriority()) &&
            !resPriority.equals(ResourcePriority.LOW.getPriority())) {
            return Optional.empty();
        }
        PushAppCustom resPushAppCustom;
        String appCustom = pushInnerMessage.getAppCustom();
        try {
            // Gson returns null for a null appCustom, and that ends up as an empty Optional below.
            resPushAppCustom = GsonUtil.getGson().fromJson(appCustom, PushAppCustom.class);
        } catch (JsonSyntaxException exception) {
            return Optional.empty();
        }
        return Optional.ofNullable(resPushAppCustom);
    }

    /**
     * 更新SP中保存的推送资源
     */
    public void updateAllPushResources() {
        // Called by ResPackagePushUpdateThread; it retries saved pushes, but handles only one
        // message per call.
        Logger.info(TAG, "updateAllPushResources start");
        // Get all messages from shared preferences
        PushMessageSave pushMessageSaveObj = PushMessageSave.getInstance();
        // An unparsable saved entry makes this lookup empty as a whole, which stops the pass
        // early.
        Optional<List<PushInnerMessage>> pushInnerMessagesOptional = pushMessageSaveObj.getAllMessagesFromPreferences();
        List<PushInnerMessage> pushInnerMessageList = pushInnerMessagesOptional.orElse(null);
        if (pushInnerMessageList == null || pushInnerMessageList.isEmpty()) {
            Logger.error(TAG, "updateAllPushResources: shared preferences is empty, no resource waiting for updating");
            return;
        }
        // 处理第一条PushInnerMessage
        Iterator<PushInnerMessage> iterator = pushInnerMessageList.iterator();
        // An if, not a loop: only the first message is processed, and which one comes first
        // depends on how the preferences map iterates.
        if (iterator.hasNext()) {
            PushInnerMessage pushInnerMessage = iterator.next();
            boolean needUpdate = checkNeedUpdate(pushInnerMessage);
            // The stale message is deleted on the spot, for example when the local copy is already
            // at or above the saved version.
            if (!needUpdate) {
                Logger.info(TAG, "message get from shared preferences does not need to update, delete it from SP");
                // delete resource from SP
                pushMessageSaveObj.deleteMessageFromPreferences(pushInnerMessage.getResId());
                return;
            }
            // The saved entry is kept until a download succeeds, so a failed download is tried
            // again on the next periodic run.
            Logger.info(TAG, "message get from shared preferences need to update, download it");
            // need to update, download
            PushMessageManager.getInstance().addPushResourceDownloadTask(pushInnerMessage);
        }
    }

    /**
     * Lazy holder: PushMessageManager, and with it networkUtil, is created the first time
     * getInstance runs.
     */
    private static class PushResourceManagerHolder {
        private static final PushMessageManager INSTANCE = new PushMessageManager();
    }
}
