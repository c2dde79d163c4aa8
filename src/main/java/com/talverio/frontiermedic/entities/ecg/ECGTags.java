/*
 * Parses a tag response whose data object carries two arrays, result_nook and result_ok, into two
 * separate lists of Tag id and name pairs. The two loops are identical except for the source array
 * and the target list. When the code differs from Constance.SUCCESS, nothing beyond the code is
 * read and both lists keep their earlier values, which are null on a new instance.
 */
package com.talverio.frontiermedic.entities.ecg;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGTags {
    private int code;
    private List<Tag> nookList;
    private List<Tag> okList;

    public void parserData(JSONObject jsonObj) throws JSONException{
        code = jsonObj.getInt("code");
        if(code == Constance.SUCCESS){
            JSONObject dataJsonObj = jsonObj.getJSONObject("data");
            // Both arrays are required and a missing one throws JSONException; because result_nook
            // is parsed first, nookList may already be replaced when result_ok fails.
            JSONArray nookJsonArray = dataJsonObj.getJSONArray("result_nook");
            nookList = new ArrayList<>();
            int length = nookJsonArray.length();
            for(int i = 0; i < length; i++){
                JSONObject jsonObject = nookJsonArray.getJSONObject(i);
                int tagid = jsonObject.getInt("tagid");
                String name = jsonObject.getString("name");
                Tag tag = new Tag();
                tag.tagid = tagid;
                tag.name = name;
                nookList.add(tag);
            }

            JSONArray okJsonArray = dataJsonObj.getJSONArray("result_ok");
            okList = new ArrayList<>();
            int okLength = okJsonArray.length();
            for(int i = 0; i < okLength; i++){
                JSONObject jsonObject = okJsonArray.getJSONObject(i);
                int tagid = jsonObject.getInt("tagid");
                String name = jsonObject.getString("name");
                Tag tag = new Tag();
                tag.tagid = tagid;
                tag.name = name;
                okList.add(tag);
            }
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Tag> getNookList() {
        return nookList;
    }

    public void setNookList(List<Tag> nookList) {
        this.nookList = nookList;
    }

    public List<Tag> getOkList() {
        return okList;
    }

    public void setOkList(List<Tag> okList) {
        this.okList = okList;
    }

    /**
     * Tag is an inner class, so each instance is tied to the ECGTags that created it, and creating
     * one from outside needs an enclosing instance.
     */
    public class Tag{
        private int tagid;
        private String name;

        /**
         * Returns only the name, so the string form of a Tag, or of a list holding Tags, shows tag
         * names without their ids.
         */
        @Override
        public String toString() {
            return name;
        }

        public int getTagid() {
            return tagid;
        }

        public void setTagid(int tagid) {
            this.tagid = tagid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
