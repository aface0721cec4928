/*
 * Holds one exam category as Gson fills it: its id, a template number, a unit-display flag, its
 * courses and its bottom-bar tabs. The template, the unit flag and the tab list also have setters,
 * so callers can change them after parsing.
 */
package com.prisavan.bean;

import java.util.List;

/** An exam category: its courses, its home template and the tabs of its bottom bar. */
public class HomeSelectCourse {
    private String categoryId;
    private int templateId;
    private int isShowUnit;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;

    public String getCategoryId() {
        return categoryId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * Null and empty both count as no tabs, so callers need not check for null first.
     */
    public boolean isEmptyBarList() {
        return appTabbarList == null || appTabbarList.isEmpty();
    }

    public static class CourseListBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
