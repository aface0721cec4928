/*
 * Used as a plain PageFragment, so its text shows this class's name.
 */
package com.prisavan.fragments;

public class QuestionBankCourseFragment extends PageFragment {
}
