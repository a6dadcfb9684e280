/*
 * Groups small static nested holder classes, each wrapping one result value in a public mutable
 * field: an article list, a category, a privilege, activities, a score-activity list, a business
 * object or an int.
 */
package com.chinamobile.cmccwifi.c;

import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.bean.ArticleListBean;
import com.chinamobile.cmccwifi.bean.BusinessBean;
import com.chinamobile.cmccwifi.bean.CategoryBean;
import com.chinamobile.cmccwifi.bean.PrivilegeBean;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;

import java.util.List;

public class ResultHolders {

	public static class ArticleListHolder {
		public ArticleListBean articles;
	}

	/**
	 * Has the same single field as ArticleListHolder but is a distinct type, so a value of one
	 * cannot be passed where the other is expected.
	 */
	public static class ArticleListWrapper {
		public ArticleListBean articles;
	}

	public static class CategoryHolder {
		public CategoryBean category;
	}

	public static class UnusedResultHolder {
	}

	public static class PrivilegeHolder {
		public PrivilegeBean privilege;

		public PrivilegeHolder(PrivilegeBean privilege) {
			this.privilege = privilege;
		}
	}

	public static class ActivitiesHolder {
		public ActivitiesBean activities;

		public ActivitiesHolder(ActivitiesBean activities) {
			this.activities = activities;
		}

	}

	public static class IntWrapper {
		/**
		 * Stays 0 when the no-argument constructor is used.
		 */
		public int value = 0;

		public IntWrapper() {
		}

		public IntWrapper(int value) {
			this.value = value;
		}
	}

	public static class ScoreActivitiesHolder {
		/**
		 * Stores the caller's list reference as given, so later changes to that list show through
		 * this field.
		 */
		public List<ScoreActivitesAdvert> scoreActivities;

		public ScoreActivitiesHolder(
				List<ScoreActivitesAdvert> scoreActivities) {
			this.scoreActivities = scoreActivities;
		}

	}

	public static class BusinessHolder {
		public BusinessBean business;

		public BusinessHolder(BusinessBean business) {
			this.business = business;
		}

	}
}
