/*
 * Generated binding that finds the experience screen's score label, score slider, content editor,
 * remaining-count label and photo grid by resource id, casts each one and stores it in the
 * matching field of the activity. It also routes clicks on the commit button to the activity's
 * commit method. unbind clears the five fields again but leaves the click listener on the button.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class ExperienceActivity$$ViewBinder<T extends ExperienceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so the
    // layout must contain every one of these views.
    view = finder.findRequiredView(source, R.id.experience_tv_score, "field 'experienceTvScore'");
    target.experienceTvScore = finder.castView(view, R.id.experience_tv_score, "field 'experienceTvScore'");
    view = finder.findRequiredView(source, R.id.experience_sb_score, "field 'experienceSbScore'");
    target.experienceSbScore = finder.castView(view, R.id.experience_sb_score, "field 'experienceSbScore'");
    view = finder.findRequiredView(source, R.id.experience_et_content, "field 'experienceEtContent'");
    target.experienceEtContent = finder.castView(view, R.id.experience_et_content, "field 'experienceEtContent'");
    view = finder.findRequiredView(source, R.id.experience_tv_last, "field 'experienceTvLast'");
    target.experienceTvLast = finder.castView(view, R.id.experience_tv_last, "field 'experienceTvLast'");
    view = finder.findRequiredView(source, R.id.experience_gl_container, "field 'experienceGlContainer'");
    target.experienceGlContainer = finder.castView(view, R.id.experience_gl_container, "field 'experienceGlContainer'");
    view = finder.findRequiredView(source, R.id.experience_btn_commit, "method 'commit'");
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a quick double tap calls commit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.commit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.experienceTvScore = null;
    target.experienceSbScore = null;
    target.experienceEtContent = null;
    target.experienceTvLast = null;
    target.experienceGlContainer = null;
  }
}
