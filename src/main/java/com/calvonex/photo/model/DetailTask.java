/*
 * Holds one shoot task as the server sends it; each field's @SerializedName gives its JSON key,
 * and the class can travel between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order with matching types, ending with the nested Watermark. The parcel order
 * differs from the declaration order, so the parcel order, not the field list, is the contract.
 * fromDb has no parcel entry, and toString prints most fields under their JSON names.
 */
package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DetailTask implements Parcelable {

    /**
     * Starts at -1, but the only constructor shown reads this field from the parcel and replaces
     * that value. It is written late in the parcel, after deletedPhotoCount, even though it is
     * declared first here.
     */
    public int dateStatus = -1;
    @SerializedName("task_description")
    public String taskDescription;
    @SerializedName("watermark_photo_key")
    public String watermarkPhotoKey;
    @SerializedName("address2_name")
    public String address2Name;
    @SerializedName("shoot_task_id")
    public String shootTaskId;
    @SerializedName("password")
    public String password;
    @SerializedName("sale_model_name")
    public String saleModelName;
    @SerializedName("task_keywords")
    public String taskKeywords;
    @SerializedName("is_hot")
    public int isHot;
    @SerializedName("address3_name")
    public String address3Name;
    @SerializedName("address4")
    public String address4;
    /**
     * Typed Object and never parceled, so a DetailTask rebuilt through CREATOR has fromDb null
     * whatever the original held; toString still prints it.
     */
    @SerializedName("from_db")
    public Object fromDb;
    @SerializedName("sale_model")
    public String saleModel;
    @SerializedName("visit_count")
    public int visitCount;
    @SerializedName("settle_model_name")
    public String settleModelName;
    @SerializedName("photographer_amount")
    public int photographerAmount;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("photo_live_url")
    public String photoLiveUrl;
    @SerializedName("contact_mobile")
    public String contactMobile;
    @SerializedName("shooting_style")
    public String shootingStyle;
    @SerializedName("classify_flag")
    public int classifyFlag;
    @SerializedName("status")
    public String status;
    @SerializedName("task_name")
    public String taskName;
    @SerializedName("settle_model")
    public String settleModel;
    @SerializedName("reward_amount")
    public String rewardAmount;
    /**
     * The watermark size fields mix types: watermarkPhotoHeight and watermarkWidth are floats,
     * while watermarkPhotoWidth and watermarkHeight are ints. Each one's parcel read and write
     * must use the same type; for example, readFloat here pairs with writeFloat.
     */
    @SerializedName("watermark_photo_height")
    public float watermarkPhotoHeight;
    @SerializedName("watermark_width")
    public float watermarkWidth;
    /**
     * Parceled as a long through writeLong and readLong, while planShootTime is kept as a String.
     */
    @SerializedName("shoot_time")
    public long shootTime;
    @SerializedName("remark")
    public String remark;
    @SerializedName("origin_photo_count")
    public int originPhotoCount;
    @SerializedName("plan_duration")
    public float planDuration;
    @SerializedName("plan_shoot_time")
    public String planShootTime;
    @SerializedName("create_by")
    public String createBy;
    @SerializedName("watermark_y")
    public int watermarkY;
    @SerializedName("is_apply_to_home_page")
    public int isApplyToHomePage;
    @SerializedName("update_time")
    public String updateTime;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("watermark_x")
    public int watermarkX;
    @SerializedName("watermark_height")
    public int watermarkHeight;
    @SerializedName("watermark_photo_width")
    public int watermarkPhotoWidth;
    @SerializedName("cover_photo_key")
    public String coverPhotoKey;
    @SerializedName("update_by")
    public String updateBy;
    @SerializedName("cust_choice_count")
    public int custChoiceCount;
    @SerializedName("address3")
    public String address3;
    @SerializedName("contact_person")
    public String contactPerson;
    @SerializedName("address2")
    public String address2;
    @SerializedName("address1")
    public String address1;
    @SerializedName("sale_price")
    public float salePrice;
    @SerializedName("download_count")
    public int downloadCount;
    @SerializedName("share_count")
    public int shareCount;
    @SerializedName("settle_price")
    public float settlePrice;
    @SerializedName("qa_choice_count")
    public int qaChoiceCount;
    @SerializedName("customer_name")
    public String customerName;
    @SerializedName("customer_id")
    public String customerId;
    @SerializedName("live_code")
    public String liveCode;
    @SerializedName("task_type")
    public String taskType;
    /**
     * Declared before address1Name but parceled after faceGroupId; toString prints it under the
     * label invite_code rather than its JSON key.
     */
    @SerializedName("invitation_code")
    public String invitation_code;
    @SerializedName("address1_name")
    public String address1Name;
    @SerializedName("face_group_id")
    public String faceGroupId;
    @SerializedName("hide_photo_count")
    public int hidePhotoCount;
    @SerializedName("deleted_photo_count")
    public int deletedPhotoCount;
    @SerializedName("is_joined")
    public int is_joined;
    @SerializedName("review_password")
    public String review_password;
    @SerializedName("shoot_activity_id")
    public String shoot_activity_id;

    /**
     * Nested Parcelable, written and read last. A null watermark round-trips as null, because
     * writeParcelable records a null marker that readParcelable turns back into null.
     */
    @SerializedName("watermark")
    public Watermark watermark;

    /**
     * Reads the fields in writeToParcel's order. Adding a field means inserting a read and a write
     * of the same type at matching positions in both methods; otherwise every later field reads
     * the wrong bytes.
     */
    protected DetailTask(Parcel in) {
        taskDescription = in.readString();
        watermarkPhotoKey = in.readString();
        address2Name = in.readString();
        shootTaskId = in.readString();
        password = in.readString();
        saleModelName = in.readString();
        taskKeywords = in.readString();
        isHot = in.readInt();
        address3Name = in.readString();
        address4 = in.readString();
        saleModel = in.readString();
        visitCount = in.readInt();
        settleModelName = in.readString();
        photographerAmount = in.readInt();
        createTime = in.readString();
        photoLiveUrl = in.readString();
        contactMobile = in.readString();
        shootingStyle = in.readString();
        classifyFlag = in.readInt();
        status = in.readString();
        taskName = in.readString();
        settleModel = in.readString();
        rewardAmount = in.readString();
        watermarkPhotoHeight = in.readFloat();
        watermarkWidth = in.readFloat();
        shootTime = in.readLong();
        remark = in.readString();
        originPhotoCount = in.readInt();
        planDuration = in.readFloat();
        planShootTime = in.readString();
        createBy = in.readString();
        watermarkY = in.readInt();
        isApplyToHomePage = in.readInt();
        updateTime = in.readString();
        partnerId = in.readString();
        watermarkX = in.readInt();
        watermarkHeight = in.readInt();
        watermarkPhotoWidth = in.readInt();
        coverPhotoKey = in.readString();
        updateBy = in.readString();
        custChoiceCount = in.readInt();
        address3 = in.readString();
        contactPerson = in.readString();
        address2 = in.readString();
        address1 = in.readString();
        salePrice = in.readFloat();
        downloadCount = in.readInt();
        shareCount = in.readInt();
        settlePrice = in.readFloat();
        qaChoiceCount = in.readInt();
        customerName = in.readString();
        customerId = in.readString();
        liveCode = in.readString();
        taskType = in.readString();
        address1Name = in.readString();
        faceGroupId = in.readString();
        invitation_code = in.readString();
        hidePhotoCount = in.readInt();
        deletedPhotoCount = in.readInt();
        // dateStatus is read between deletedPhotoCount and is_joined, matching its write position
        // rather than its declaration position.
        dateStatus = in.readInt();
        is_joined = in.readInt();
        review_password = in.readString();
        shoot_activity_id = in.readString();
        // Watermark's class loader is passed so the nested object's class can be found when the
        // parcel is unpacked.
        watermark = in.readParcelable(Watermark.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild a DetailTask, for example from
     * an Intent extra or a readParcelable call.
     */
    public static final Creator<DetailTask> CREATOR = new Creator<DetailTask>() {
        @Override
        public DetailTask createFromParcel(Parcel in) {
            return new DetailTask(in);
        }

        @Override
        public DetailTask[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a parcel holds a typed
            // array of DetailTask.
            return new DetailTask[size];
        }
    };

    @Override
    public String toString() {
        // Labels follow the JSON keys for most fields, but hidePhotoCount and deletedPhotoCount
        // keep their Java names. dateStatus, is_joined, shoot_activity_id and watermark are not
        // printed.
        return "DetailTask{" +
                "task_description = '" + taskDescription + '\'' +
                ",watermark_photo_key = '" + watermarkPhotoKey + '\'' +
                ",address2_name = '" + address2Name + '\'' +
                ",shoot_task_id = '" + shootTaskId + '\'' +
                ",password = '" + password + '\'' +
                ",sale_model_name = '" + saleModelName + '\'' +
                ",task_keywords = '" + taskKeywords + '\'' +
                ",is_hot = '" + isHot + '\'' +
                ",address3_name = '" + address3Name + '\'' +
                ",address4 = '" + address4 + '\'' +
                ",from_db = '" + fromDb + '\'' +
                ",sale_model = '" + saleModel + '\'' +
                ",visit_count = '" + visitCount + '\'' +
                ",settle_model_name = '" + settleModelName + '\'' +
                ",photographer_amount = '" + photographerAmount + '\'' +
                ",create_time = '" + createTime + '\'' +
                ",photo_live_url = '" + photoLiveUrl + '\'' +
                ",contact_mobile = '" + contactMobile + '\'' +
                ",shooting_style = '" + shootingStyle + '\'' +
                ",classify_flag = '" + classifyFlag + '\'' +
                ",status = '" + status + '\'' +
                ",task_name = '" + taskName + '\'' +
                ",settle_model = '" + settleModel + '\'' +
                ",reward_amount = '" + rewardAmount + '\'' +
                ",watermark_photo_height = '" + watermarkPhotoHeight + '\'' +
                ",watermark_width = '" + watermarkWidth + '\'' +
                ",shoot_time = '" + shootTime + '\'' +
                ",remark = '" + remark + '\'' +
                ",origin_photo_count = '" + originPhotoCount + '\'' +
                ",plan_duration = '" + planDuration + '\'' +
                ",plan_shoot_time = '" + planShootTime + '\'' +
                ",create_by = '" + createBy + '\'' +
                ",watermark_y = '" + watermarkY + '\'' +
                ",is_apply_to_home_page = '" + isApplyToHomePage + '\'' +
                ",update_time = '" + updateTime + '\'' +
                ",partner_id = '" + partnerId + '\'' +
                ",watermark_x = '" + watermarkX + '\'' +
                ",watermark_height = '" + watermarkHeight + '\'' +
                ",watermark_photo_width = '" + watermarkPhotoWidth + '\'' +
                ",cover_photo_key = '" + coverPhotoKey + '\'' +
                ",update_by = '" + updateBy + '\'' +
                ",cust_choice_count = '" + custChoiceCount + '\'' +
                ",address3 = '" + address3 + '\'' +
                ",contact_person = '" + contactPerson + '\'' +
                ",address2 = '" + address2 + '\'' +
                ",address1 = '" + address1 + '\'' +
                ",sale_price = '" + salePrice + '\'' +
                ",download_count = '" + downloadCount + '\'' +
                ",share_count = '" + shareCount + '\'' +
                ",settle_price = '" + settlePrice + '\'' +
                ",qa_choice_count = '" + qaChoiceCount + '\'' +
                ",customer_name = '" + customerName + '\'' +
                ",customer_id = '" + customerId + '\'' +
                ",live_code = '" + liveCode + '\'' +
                ",task_type = '" + taskType + '\'' +
                ",address1_name = '" + address1Name + '\'' +
                ",face_group_id = '" + faceGroupId + '\'' +
                ",invite_code = '" + invitation_code + '\'' +
                ",hidePhotoCount = '" + hidePhotoCount + '\'' +
                ",deletedPhotoCount = '" + deletedPhotoCount + '\'' +
                ",review_password = '" + review_password + '\'' +
                "}";
    }

    @Override
    public int describeContents() {
        // Zero: none of the written fields is a file descriptor that the parcel would need to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same sequence the Parcel constructor reads. A mismatch in position or in
        // int, float, long or String type shifts every later field. For example, swapping the two
        // watermark float writes below would give watermarkWidth's value to watermarkPhotoHeight
        // on the reading side.
        dest.writeString(taskDescription);
        dest.writeString(watermarkPhotoKey);
        dest.writeString(address2Name);
        dest.writeString(shootTaskId);
        dest.writeString(password);
        dest.writeString(saleModelName);
        dest.writeString(taskKeywords);
        dest.writeInt(isHot);
        dest.writeString(address3Name);
        dest.writeString(address4);
        dest.writeString(saleModel);
        dest.writeInt(visitCount);
        dest.writeString(settleModelName);
        dest.writeInt(photographerAmount);
        dest.writeString(createTime);
        dest.writeString(photoLiveUrl);
        dest.writeString(contactMobile);
        dest.writeString(shootingStyle);
        dest.writeInt(classifyFlag);
        dest.writeString(status);
        dest.writeString(taskName);
        dest.writeString(settleModel);
        dest.writeString(rewardAmount);
        dest.writeFloat(watermarkPhotoHeight);
        dest.writeFloat(watermarkWidth);
        dest.writeLong(shootTime);
        dest.writeString(remark);
        dest.writeInt(originPhotoCount);
        dest.writeFloat(planDuration);
        dest.writeString(planShootTime);
        dest.writeString(createBy);
        dest.writeInt(watermarkY);
        dest.writeInt(isApplyToHomePage);
        dest.writeString(updateTime);
        dest.writeString(partnerId);
        dest.writeInt(watermarkX);
        dest.writeInt(watermarkHeight);
        dest.writeInt(watermarkPhotoWidth);
        dest.writeString(coverPhotoKey);
        dest.writeString(updateBy);
        dest.writeInt(custChoiceCount);
        dest.writeString(address3);
        dest.writeString(contactPerson);
        dest.writeString(address2);
        dest.writeString(address1);
        dest.writeFloat(salePrice);
        dest.writeInt(downloadCount);
        dest.writeInt(shareCount);
        dest.writeFloat(settlePrice);
        dest.writeInt(qaChoiceCount);
        dest.writeString(customerName);
        dest.writeString(customerId);
        dest.writeString(liveCode);
        dest.writeString(taskType);
        dest.writeString(address1Name);
        dest.writeString(faceGroupId);
        dest.writeString(invitation_code);
        dest.writeInt(hidePhotoCount);
        dest.writeInt(deletedPhotoCount);
        // dateStatus is written here, between deletedPhotoCount and is_joined, so the constructor
        // must read it at that same point.
        dest.writeInt(dateStatus);
        dest.writeInt(is_joined);
        dest.writeString(review_password);
        dest.writeString(shoot_activity_id);
        // Written last to match the final readParcelable; writeParcelable stores the class name so
        // the reader knows which Creator to use.
        dest.writeParcelable(watermark, flags);
    }
}
