package com.huawei.ids.core.data.service.userprofile;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * 用户画像服务接口
 *
 */
public interface IUserProfileDataService extends IService {
    /**
     * 删除标签
     *
     * @param params 输入数据
     * @return 删除结果
     * @throws IdsException 异常
     */
    Params delete(Params params) throws IdsException;

    /**
     * 用户标签覆盖修改接口
     *
     * @param params 输入数据
     * @return 修改结果
     * @throws IdsException 异常
     */
    Params override(Params params) throws IdsException;

    /**
     * 用户标签查询接口
     *
     * @param params 输入数据
     * @return 查询结果
     * @throws IdsException 异常
     */
    Params query(Params params) throws IdsException;

    /**
     * 用户画像标签更新接口
     *
     * @param params 输入数据: StandardData<UserProfile, UserProfileOption>
     * @return IdsResponse<UserProfile>
     * @throws IdsException 业务异常
     */
    Params update(Params params) throws IdsException;
}
