/*
 * Holds the language pack's display texts as plain strings with getters only. There are no setters
 * or constructor, so values arrive only when the object is filled from the pack's JSON, and a text
 * the pack lacks reads as null. Fields and getters are kept in the same alphabetical order, so a
 * new text goes at its sorted place in both lists. Nothing here formats a text; that happens
 * wherever a format text is used.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * The texts of the language pack, one field per text, each named as its getter without "get"
 * (getTextCancel reads "textCancel"). Format texts keep the placeholders of the matching resource
 * strings.
 */
public class TextSiteConfigResp {

    /**
     * Each field holds its text exactly as the pack gives it, untrimmed and unchecked. An empty
     * text is returned as it is and is not treated as missing.
     */
    private String textAllPics;
    private String textBackCamera;
    private String textBeauty;
    private String textCancel;
    private String textCannotSelectPicInVideo;
    private String textCannotSelectVideoInPic;
    private String textCaptureRetry;
    /**
     * Since a field's name is also the key read from the pack, renaming any field here means its
     * text is no longer found and it reads null.
     */
    private String textChiHuang;
    private String textConfirm;
    private String textFast;
    private String textFenTao;
    private String textFillInContactPhone;
    private String textFillInReportHint;
    private String textFilter;
    private String textFinish;
    private String textFinishPicNum;
    private String textFlashLight;
    private String textFollowSuccess;
    private String textFrontCamera;
    private String textHaiLan;
    private String textHongRun;
    private String textHuiBai;
    private String textImgOriginal;
    private String textInLoading;
    private String textInUpload;
    private String textJingDian;
    private String textMaiCha;
    private String textMaxRewardsLimit;
    private String textNongLie;
    /**
     * The counting and naming texts that match format resource strings must keep the same
     * placeholders in the same order, or formatting with the resource's arguments will not line
     * up.
     */
    private String textNumberOfComment;
    private String textNumberOfPhotos;
    private String textNumberOfReply;
    private String textOtherMoneyRewards;
    private String textPreview;
    private String textPublishVideoHint;
    private String textQuiteFast;
    private String textQuiteSlow;
    /**
     * A missing permission text also reads null, so whatever shows it needs its own fallback text.
     */
    private String textRecordAndCameraPermission;
    private String textReplySomeone;
    /**
     * Keys match in exact case, so textReportSomeOneVideo with its capital O and textReplySomeone
     * with a lower-case o are read under those spellings.
     */
    private String textReportSomeOneVideo;
    private String textRewards;
    private String textRewardsToSomeone;
    private String textSelectReportCategory;
    private String textSelectVideo;
    private String textShare;
    private String textSlow;
    private String textSpeakYourOpinion;
    private String textStandard;
    private String textSubmit;
    private String textVideoTooFullToDelete;
    private String textViewComment;
    private String textWriteStoragePermission;

    /**
     * Returns the field unchanged. Like every getter below, it never falls back to a resource
     * string and can return null.
     */
    public String getTextAllPics() {
        return textAllPics;
    }

    public String getTextBackCamera() {
        return textBackCamera;
    }

    public String getTextBeauty() {
        return textBeauty;
    }

    public String getTextCancel() {
        return textCancel;
    }

    public String getTextCannotSelectPicInVideo() {
        return textCannotSelectPicInVideo;
    }

    public String getTextCannotSelectVideoInPic() {
        return textCannotSelectVideoInPic;
    }

    public String getTextCaptureRetry() {
        return textCaptureRetry;
    }

    public String getTextChiHuang() {
        return textChiHuang;
    }

    public String getTextConfirm() {
        return textConfirm;
    }

    public String getTextFast() {
        return textFast;
    }

    public String getTextFenTao() {
        return textFenTao;
    }

    public String getTextFillInContactPhone() {
        return textFillInContactPhone;
    }

    public String getTextFillInReportHint() {
        return textFillInReportHint;
    }

    public String getTextFilter() {
        return textFilter;
    }

    public String getTextFinish() {
        return textFinish;
    }

    public String getTextFinishPicNum() {
        return textFinishPicNum;
    }

    public String getTextFlashLight() {
        return textFlashLight;
    }

    public String getTextFollowSuccess() {
        return textFollowSuccess;
    }

    public String getTextFrontCamera() {
        return textFrontCamera;
    }

    public String getTextHaiLan() {
        return textHaiLan;
    }

    public String getTextHongRun() {
        return textHongRun;
    }

    public String getTextHuiBai() {
        return textHuiBai;
    }

    public String getTextImgOriginal() {
        return textImgOriginal;
    }

    public String getTextInLoading() {
        return textInLoading;
    }

    public String getTextInUpload() {
        return textInUpload;
    }

    public String getTextJingDian() {
        return textJingDian;
    }

    public String getTextMaiCha() {
        return textMaiCha;
    }

    public String getTextMaxRewardsLimit() {
        return textMaxRewardsLimit;
    }

    public String getTextNongLie() {
        return textNongLie;
    }

    /**
     * Returns the raw pattern text; any placeholders in it are still unfilled.
     */
    public String getTextNumberOfComment() {
        return textNumberOfComment;
    }

    public String getTextNumberOfPhotos() {
        return textNumberOfPhotos;
    }

    public String getTextNumberOfReply() {
        return textNumberOfReply;
    }

    public String getTextOtherMoneyRewards() {
        return textOtherMoneyRewards;
    }

    public String getTextPreview() {
        return textPreview;
    }

    public String getTextPublishVideoHint() {
        return textPublishVideoHint;
    }

    public String getTextQuiteFast() {
        return textQuiteFast;
    }

    public String getTextQuiteSlow() {
        return textQuiteSlow;
    }

    public String getTextRecordAndCameraPermission() {
        return textRecordAndCameraPermission;
    }

    public String getTextReplySomeone() {
        return textReplySomeone;
    }

    public String getTextReportSomeOneVideo() {
        return textReportSomeOneVideo;
    }

    public String getTextRewards() {
        return textRewards;
    }

    public String getTextRewardsToSomeone() {
        return textRewardsToSomeone;
    }

    public String getTextSelectReportCategory() {
        return textSelectReportCategory;
    }

    public String getTextSelectVideo() {
        return textSelectVideo;
    }

    public String getTextShare() {
        return textShare;
    }

    public String getTextSlow() {
        return textSlow;
    }

    public String getTextSpeakYourOpinion() {
        return textSpeakYourOpinion;
    }

    public String getTextStandard() {
        return textStandard;
    }

    public String getTextSubmit() {
        return textSubmit;
    }

    public String getTextVideoTooFullToDelete() {
        return textVideoTooFullToDelete;
    }

    public String getTextViewComment() {
        return textViewComment;
    }

    /**
     * This is the last text in alphabetical order, so a new text that sorts after it goes below
     * this getter and below its field.
     */
    public String getTextWriteStoragePermission() {
        return textWriteStoragePermission;
    }
}
