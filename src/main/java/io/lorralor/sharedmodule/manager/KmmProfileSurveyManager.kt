/*
 * Answers profile-survey questions for campaigns from the pack list and completed-pack ids that
 * KmmThinkerDataManager holds. The two completion-rate functions first overwrite that shared state
 * with any non-null arguments, so later calls to the other functions see those values. Core packs
 * are recognised by type or name, and the accepted set depends on the isNEXON flag.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.KmmProfilingQuestionPack
import io.lorralor.sharedmodule.model.KmmSurveyPack

object KmmProfileSurveyManager {
	var profileCampaignId: String? = null

	fun getParticipantOfProfileCampaign(): Any? {
		return KmmThinkerDataManager.getParticipantWithCampaignId(profileCampaignId)
	}

	fun getProfileSurveyPack(packId: String): KmmSurveyPack? {
		val pack = KmmThinkerDataManager.profileQuestionPacks?.firstOrNull { item -> item.objectId == packId }
		return pack as? KmmSurveyPack
	}

	/**
	 * Keeps the survey packs whose profilePackType the campaign requires and whose id is not
	 * completed; with no completed list, every required pack is returned.
	 */
	fun getUnfinishedRequiredProfilePacksFor(campaign: KmmCampaign?): List<Any?> {
		if(campaign?.requiredProfilePackList == null || KmmThinkerDataManager.profileQuestionPacks == null)
			return listOf()

		val requiredPacks = KmmThinkerDataManager.profileQuestionPacks!!.filter { item -> item is KmmSurveyPack &&
				campaign.requiredProfilePackList?.contains(item.profilePackType) == true
		}
		return requiredPacks.filter { item -> KmmThinkerDataManager.getCompletedProfilePackIds()?.contains(item.objectId!!) != true }
	}

	/**
	 * True when at least one pack id is absent from the completed ids; a null completed list makes
	 * every pack unfinished.
	 */
	fun hasUnfinishedProfilePack(): Boolean {
		val profilePacks = KmmThinkerDataManager.profileQuestionPacks
		if(profilePacks.isNullOrEmpty())
			return false

		val unfinishedPacks = profilePacks.filter { pack -> KmmThinkerDataManager.getCompletedProfilePackIds()?.contains(pack.objectId!!) != true }
		return unfinishedPacks.isNotEmpty()
	}

	fun isCompletedProfilePack(pack: KmmSurveyPack?): Boolean {
		val completedIds = KmmThinkerDataManager.getCompletedProfilePackIds()
		return completedIds?.contains(pack?.objectId) == true
	}

	/**
	 * With isNEXON, Game Preference packs also count as core. Survey packs are matched by
	 * profilePackType, question packs by name, and any other type gives false.
	 */
	fun isCoreProfile(pack: KmmParseObject?, isNEXON: Boolean): Boolean {
		val packType =
			listOf("Core Profile", "Game Preference", "CoreProfile", "GamePreference")
		val nColPackType = listOf("Core Profile", "CoreProfile")
		val coreProfile = if(isNEXON)
			packType
		else
			nColPackType

		var profilePackType: String? = null
		if(pack is KmmSurveyPack)
			profilePackType = pack.profilePackType
		else if(pack is KmmProfilingQuestionPack)
			profilePackType = pack.name

		return profilePackType?.let { coreProfile.contains(it) } == true
	}

	/**
	 * No packs means nothing to finish, so true; packs with no completed list give false even when
	 * none of them is core.
	 */
	fun isCoreProfileDone(isNEXON: Boolean): Boolean {
		val profilePacks = KmmThinkerDataManager.profileQuestionPacks
		if(profilePacks.isNullOrEmpty())
			return true

		val completedPacks = KmmThinkerDataManager.getCompletedProfilePackIds()
			?: return false

		val allCoreProfilePacks = profilePacks.filter { isCoreProfile(it, isNEXON) }
			// if any core pack is not included in completed pack id list...
		if(allCoreProfilePacks.any { !completedPacks.contains(it.objectId!!) })
			return false

		return true
	}

	fun isRequiredProfileDone(campaign: KmmCampaign?, isNEXON: Boolean): Boolean {
		// Only an explicit false skips the check; a null campaign or a null flag falls through to
		// the core-profile test.
		if(campaign?.applicationProfileCheck == false)
			return true

		return isCoreProfileDone(isNEXON)
	}

	/**
	 * Divides the number of completed ids by the number of packs without matching ids to packs, so
	 * 3 completed of 4 packs gives 0.75.
	 */
	fun profileCompletionRateFloat(profilePacks: List<KmmParseObject>?, completedPackIds: List<String>?): Float {
		if(profilePacks != null)
			KmmThinkerDataManager.profileQuestionPacks = profilePacks

		if(completedPackIds != null)
			KmmThinkerDataManager.setCompletedProfilePackIds(completedPackIds)

		if(KmmThinkerDataManager.profileQuestionPacks.isNullOrEmpty())
			return 0f

		if(KmmThinkerDataManager.getCompletedProfilePackIds().isNullOrEmpty())
			return 0f

		return (KmmThinkerDataManager.getCompletedProfilePackIds()!!.size.toFloat()
				/ KmmThinkerDataManager.profileQuestionPacks!!.size)
	}

	/**
	 * Integer division truncates the percentage, so 2 completed of 3 packs gives 200 / 3 = 66.
	 */
	fun profileCompletionRateInt(profilePacks: List<KmmParseObject>?, completedPackIds: List<String>?): Int {
		if(profilePacks != null)
			KmmThinkerDataManager.profileQuestionPacks = profilePacks

		if(completedPackIds != null)
			KmmThinkerDataManager.setCompletedProfilePackIds(completedPackIds)

		if(KmmThinkerDataManager.profileQuestionPacks.isNullOrEmpty())
			return 0

		if(KmmThinkerDataManager.getCompletedProfilePackIds().isNullOrEmpty())
			return 0

		return ((KmmThinkerDataManager.getCompletedProfilePackIds()!!.size * 100)
				/ KmmThinkerDataManager.profileQuestionPacks!!.size)
	}
}
