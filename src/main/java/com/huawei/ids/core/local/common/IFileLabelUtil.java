package com.huawei.ids.core.local.common;

import java.io.File;

/**
 * 文件管理接口类
 *
 */
public interface IFileLabelUtil {
    /**
     * 查询标签是否存在
     *
     * @param file  file
     * @param label label
     * @return yes or no
     */
    boolean isLabelSet(File file, FileLabel label);

    /**
     * 设置目录标签
     *
     * @param dir   dir
     * @param label label
     */
    void setDirLabel(File dir, FileLabel label);

    /**
     * 设置文件目标标签
     *
     * @param file  file
     * @param label label
     */
    void setFileLabel(File file, FileLabel label);

    /**
     * 文件安全等级标签
     */
    enum FileLabel {
        /**
         * The label strings are what is stored under "SecurityLevel" and compared back in
         * isLabelSet.
         */
        S0("S0"),
        S1("S1"),
        S2("S2");

        private final String label;

        FileLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
