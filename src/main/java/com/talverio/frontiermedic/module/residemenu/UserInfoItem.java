/*
 * Holds one profile as read from the local userinfos row: UserInfoActivity.loadUserInfo fills it
 * and initViews reads it back. userId and token have no setters, so toString always prints them as
 * null.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.graphics.Bitmap;

public class UserInfoItem
{
    private String userId;
    private String userName;
    /**
     * GENDER ordinal; 0 (FEMALEORMALE) until setGender is called.
     */
    private int gender;
    private String phone;
    private String office;
    private String resume;
    private Bitmap headBitmap = null;
    private String avatarPath;
    private String token;

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setOffice(String office)
    {
        this.office = office;
    }

    public void setResume(String resume)
    {
        this.resume = resume;
    }

    public void setAvatarPath(String avatarPath)
    {
        this.avatarPath = avatarPath;
    }

    public void setGender(int gender)
    {
        this.gender = gender;
    }

    public Bitmap getHeadBitmap()
    {
        return headBitmap;
    }

    public void setHeadBitmap(Bitmap headBitmap)
    {
        this.headBitmap = headBitmap;
    }

    public String getUserName()
    {
        return userName;
    }

    public int getGender()
    {
        return gender;
    }

    public String getOffice()
    {
        return office;
    }

    public String getResume()
    {
        return resume;
    }

    public String getPhone()
    {
        return phone;
    }

    @Override
    public String toString()
    {
        return "UserInfoItem{" +
                "mUserid='" + userId + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mUserGender=" + gender +
                ", mUserPhone='" + phone + '\'' +
                ", mUserOffice='" + office + '\'' +
                ", mUserResume='" + resume + '\'' +
                ", mUserAvatorPath='" + avatarPath + '\'' +
                ", mUserToken='" + token + '\'' +
                '}';
    }

    /**
     * Genders are kept as ordinals (FEMALEORMALE 0, MALE 1, FEMALE 2) in the local table and in
     * the profile JSON, so adding or reordering constants changes what saved values mean.
     */
    public enum GENDER
    {
        FEMALEORMALE, MALE, FEMALE
    }
}
