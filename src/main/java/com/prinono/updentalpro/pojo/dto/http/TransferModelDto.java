/*
 * Holds one model file's details as a data object, where Lombok's @Data supplies getters, setters,
 * equals, hashCode and toString, and @Accessors(chain = true) makes each setter return the object
 * so calls can be chained. The nested iniDto carries five string fields and spells out in plain
 * code the same kind of members: getters, setters that return this, and equals, hashCode and
 * toString built from all five field values.
 */
package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 模型文件信息
 */
@Data
@Accessors(chain = true)
public class TransferModelDto {
    private Long id;
    private Long tradeId;
    private String name;
    private Long time;
    private String size;
    private Integer forDesign;
    private Integer type;
    private Integer softWareType;
    private String localPath;
    private String ossPath;
    private Integer isFunction;
    private String height;
    /**
     * Because the generated equals and hashCode of the outer class include this field, two
     * transfer objects match only when their ini objects match under iniDto.equals.
     */
    private iniDto ini;
    private Integer isExtFile;
    private Long gmtCreate;
    private String image;
    /**
     * Each new instance starts with cpuId set to "1" until a setter replaces it.
     */
    private String cpuId = "1";
    private Long toothId;

    /**
     * Carries no Lombok annotations, so every accessor is written out; its setters return this,
     * e.g. new iniDto().setIniName(a).setIniPath(b), matching the chained style of the outer
     * class.
     */
    public static class iniDto {
        private String fileSize;
        private String iniName;
        private String iniPath;
        private String ossLanlPath;
        private String tooth;

        public iniDto() {

        }

        public String getFileSize() {
            return this.fileSize;
        }

        public String getIniName() {
            return this.iniName;
        }

        public String getIniPath() {
            return this.iniPath;
        }

        public String getOssLanlPath() {
            return this.ossLanlPath;
        }

        public String getTooth() {
            return this.tooth;
        }

        public iniDto setFileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public iniDto setIniName(String iniName) {
            this.iniName = iniName;
            return this;
        }

        public iniDto setIniPath(String iniPath) {
            this.iniPath = iniPath;
            return this;
        }

        public iniDto setOssLanlPath(String ossLanlPath) {
            this.ossLanlPath = ossLanlPath;
            return this;
        }

        public iniDto setTooth(String tooth) {
            this.tooth = tooth;
            return this;
        }

        /**
         * Returns true for the same reference and false for anything not an iniDto, then asks the
         * other object's canEqual before comparing fileSize, iniName, iniPath, ossLanlPath and
         * tooth in that order; a null field equals only null, and the first mismatch returns
         * false.
         */
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof iniDto)) {
                return false;
            } else {
                iniDto other = (iniDto) o;
                if (!other.canEqual(this)) {
                    return false;
                } else {
                    Object this$fileSize = this.getFileSize();
                    Object other$fileSize = other.getFileSize();
                    if (this$fileSize == null) {
                        if (other$fileSize != null) {
                            return false;
                        }
                    } else if (!this$fileSize.equals(other$fileSize)) {
                        return false;
                    }

                    Object this$iniName = this.getIniName();
                    Object other$iniName = other.getIniName();
                    if (this$iniName == null) {
                        if (other$iniName != null) {
                            return false;
                        }
                    } else if (!this$iniName.equals(other$iniName)) {
                        return false;
                    }

                    Object this$iniPath = this.getIniPath();
                    Object other$iniPath = other.getIniPath();
                    if (this$iniPath == null) {
                        if (other$iniPath != null) {
                            return false;
                        }
                    } else if (!this$iniPath.equals(other$iniPath)) {
                        return false;
                    }

                    Object this$ossLanlPath = this.getOssLanlPath();
                    Object other$ossLanlPath = other.getOssLanlPath();
                    if (this$ossLanlPath == null) {
                        if (other$ossLanlPath != null) {
                            return false;
                        }
                    } else if (!this$ossLanlPath.equals(other$ossLanlPath)) {
                        return false;
                    }

                    Object this$tooth = this.getTooth();
                    Object other$tooth = other.getTooth();
                    if (this$tooth == null) {
                        if (other$tooth != null) {
                            return false;
                        }
                    } else if (!this$tooth.equals(other$tooth)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        /**
         * Called on the other object from equals, so both sides must accept the comparison; a
         * subclass that overrides this to require its own type keeps equals symmetric.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof iniDto;
        }

        /**
         * Starts at 1 and folds in each field as result * 59 plus its hash, with 43 for null, in
         * the same field order as equals so equal objects give equal hashes; with all five null it
         * goes 102, 6061, 357642, 21100921, 1244954382, while real string hashes let the int wrap
         * around.
         */
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $fileSize = this.getFileSize();
            result = result * 59 + ($fileSize == null ? 43 : $fileSize.hashCode());
            Object $iniName = this.getIniName();
            result = result * 59 + ($iniName == null ? 43 : $iniName.hashCode());
            Object $iniPath = this.getIniPath();
            result = result * 59 + ($iniPath == null ? 43 : $iniPath.hashCode());
            Object $ossLanlPath = this.getOssLanlPath();
            result = result * 59 + ($ossLanlPath == null ? 43 : $ossLanlPath.hashCode());
            Object $tooth = this.getTooth();
            result = result * 59 + ($tooth == null ? 43 : $tooth.hashCode());
            return result;
        }

        /**
         * Lists the five fields in declaration order, and a null field appears as the text null.
         */
        public String toString() {
            return "TransferModelDto.iniDto(fileSize=" + this.getFileSize() + ", iniName=" + this.getIniName() + ", iniPath=" + this.getIniPath() + ", ossLanlPath=" + this.getOssLanlPath() + ", tooth=" + this.getTooth() + ")";
        }
    }
}
