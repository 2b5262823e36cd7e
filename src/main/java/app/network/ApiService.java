package app.network;

import i5.m_2;

import j7.c_2;
import j7.e_2;
import j7.i_2;
import j7.k_2;
import j7.o_2;
import j7.s_2;
import j7.t_2;
import j7.w_2;

import java.util.Map;

import v6.d0_2;

/**
 * Every endpoint except downloadFile carries the same {"version:2", "device_type:1"} annotation; a
 * new endpoint should match them.
 */
public interface ApiService {

    /**
     * Authorization and device_token are passed as i_2 values, and the credentials as c_2 fields.
     */
    @k_2({"version:2", "device_type:1"})
    @e_2
    @o_2("login")
    h7.b_2<d0_2> login(
            @i_2("Authorization") String authorization,
            @i_2("device_token") String deviceToken,
            @c_2("grant_type") String grantType,
            @c_2("username") String userName,
            @c_2("password") String password,
            @c_2("scope") String scope);



    @k_2({"version:2", "device_type:1"})
    @e_2
    @o_2("signup")
    h7.b_2<d0_2> signUp(
            @c_2("first_name") String firstName,
            @c_2("last_name") String lastName,
            @c_2("anonymous") String anonymous,
            @c_2("email") String email,
            @c_2("mobile_number") String mobileNumber,
            @c_2("password") String password
    );

    /**
     * Shares the "login" path with login. The interceptors call it with grant_type "refresh_token"
     * and the stored refresh token, and it sends no device_token.
     */
    @k_2({"version:2", "device_type:1"})
    @e_2
    @o_2("login")
    h7.b_2<d0_2> refreshToken(
            @i_2("Authorization") String authorization,
            @c_2("grant_type") String grantType,
            @c_2("refresh_token") String refreshToken
    );

    /**
     * getProfile and updateProfile share the "/user/profile" path, and getPresidentialResult and
     * submitPresidentialResult share "result/presidential".
     */
    @k_2({"version:2", "device_type:1"})
    @j7.f_2("/user/profile")
    h7.b_2<d0_2> getProfile(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("slider/results")
    h7.b_2<d0_2> getSliderResults(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("state/{stateId}/party/{partyId}/result")
    h7.b_2<d0_2> getStatePartyResult(
            @i_2("Authorization") String authorization,
            @s_2("stateId") String stateId,
            @s_2("partyId") String partyId
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("party/{partyId}/result")
    h7.b_2<d0_2> getPartyResult(
            @i_2("Authorization") String authorization,
            @s_2("partyId") String partyId
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("/latest/news")
    h7.b_2<d0_2> getLatestNews(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("states")
    h7.b_2<d0_2> getStates(
            @i_2("Authorization") String authorization
    );
    /**
     * These calls form a chain: getLgas filters by state_id, getWards by lga_id and getPolls by
     * ward_id.
     */
    @k_2({"version:2", "device_type:1"})
    @j7.f_2("lgas")
    h7.b_2<d0_2> getLgas(
            @i_2("Authorization") String authorization,
            @t_2("state_id") String stateId
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("wards")
    h7.b_2<d0_2> getWards(
            @i_2("Authorization") String authorization,
            @t_2("lga_id") String lgaId
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("polls")
    h7.b_2<d0_2> getPolls(
            @i_2("Authorization") String authorization,
            @t_2("ward_id") String wardId
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("categories")
    h7.b_2<d0_2> getCategories(
            @i_2("Authorization") String authorization
    );


    /**
     * The path order is userId, resultId, pollId, matching the parameter order.
     */
    @k_2({"version:2", "device_type:1"})
    @j7.p_2("governor-result/user/{userId}/{resultId}/{pollId}/requests")
    h7.b_2<d0_2> submitGovernorResultRequest(
            @i_2("Authorization") String authorization,
            @s_2("userId") String userId,
            @s_2("resultId") String resultId,
            @s_2("pollId") String pollId,
            @j7.a_2 m_2 body
    );


    @k_2({"version:2", "device_type:1"})
    @j7.p_2("presidential-result/user/{userId}/{resultId}/{pollId}/requests")
    h7.b_2<d0_2> submitPresidentialResultRequest(
            @i_2("Authorization") String authorization,
            @s_2("userId") String userId,
            @s_2("resultId") String resultId,
            @s_2("pollId") String pollId,
            @j7.a_2 m_2 body
    );

    /**
     * Here the path puts resultId before userId, the reverse of the submit...Request calls. The
     * parameters follow suit, so check argument order when switching between them.
     */
    @k_2({"version:2", "device_type:1"})
    @j7.p_2("result-change/{resultId}/user/{userId}/governor")
    h7.b_2<d0_2> changeGovernorResult(
            @i_2("Authorization") String authorization,
            @s_2("resultId") String resultId,
            @s_2("userId") String userId,
            @j7.a_2 m_2 body
    );

    @k_2({"version:2", "device_type:1"})
    @j7.p_2("result-change/{resultId}/user/{userId}/presidential")
    h7.b_2<d0_2> changePresidentialResult(
            @i_2("Authorization") String authorization,
            @s_2("resultId") String resultId,
            @s_2("userId") String userId,
            @j7.a_2 m_2 body
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("result/governor")
    h7.b_2<d0_2> getGovernorResult(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> options
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("result/presidential")
    h7.b_2<d0_2> getPresidentialResult(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> options
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("my-result/governor")
    h7.b_2<d0_2> getMyGovernorResult(
            @i_2("Authorization") String authorization
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("my-result/presidential")
    h7.b_2<d0_2> getMyPresidentialResult(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("user/governor/result/detail")
    h7.b_2<d0_2> getGovernorResultDetail(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> options
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("user/presidential/result/detail")
    h7.b_2<d0_2> getPresidentialResultDetail(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> options
    );


    @k_2({"version:2", "device_type:1"})
    @j7.p_2("/user/profile")
    h7.b_2<d0_2> updateProfile(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );

    @k_2({"version:2", "device_type:1"})
    @j7.p_2("appuser/hide/{userId}")
    h7.b_2<d0_2> hideAppUser(
            @i_2("Authorization") String authorization,
            @s_2("userId") String userId
    );


    /**
     * The spelling "canvasing" is part of the path, shared with postCanvassingVoters; changing it
     * changes the request URL.
     */
    @k_2({"version:2", "device_type:1"})
    @j7.f_2("canvasing/voters")
    h7.b_2<d0_2> getCanvassingVoters(
            @i_2("Authorization") String authorization
    );


    @k_2({"version:2", "device_type:1"})
    @j7.o_2("canvasing/voters")
    h7.b_2<d0_2> postCanvassingVoters(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("surveys")
    h7.b_2<d0_2> getSurveys(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("surveys/{surveyId}")
    h7.b_2<d0_2> getSurvey(
            @i_2("Authorization") String authorization,
            @s_2("surveyId") String surveyId
    );

    @k_2({"version:2", "device_type:1"})
    @j7.o_2("submit/surveys")
    h7.b_2<d0_2> submitSurvey(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("news")
    h7.b_2<d0_2> getNewsFeed(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> options
    );

    @k_2({"version:2", "device_type:1"})
    @j7.o_2("incidents")
    h7.b_2<d0_2> createIncident(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("incidents")
    h7.b_2<d0_2> getIncidents(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> filter,
            @j7.u_2 Map<String, Integer> pagination
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("user/incidents")
    h7.b_2<d0_2> getUserIncidents(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("incidents/{incidentId}")
    h7.b_2<d0_2> getIncident(
            @i_2("Authorization") String authorization,
            @s_2("incidentId") String incidentId
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("contact-centers")
    h7.b_2<d0_2> getContactCenters(
            @i_2("Authorization") String authorization
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("resource-centers")
    h7.b_2<d0_2> getResourceCenters(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("sponsors")
    h7.b_2<d0_2> getSponsors(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("comment/{incidentId}")
    h7.b_2<d0_2> getComments(
            @i_2("Authorization") String authorization,
            @s_2("incidentId") String incidentId,
            @t_2("page") Integer page,
            @t_2("limit") Integer limit
    );


    /**
     * Uses c_2 fields like login and signUp, while the other write endpoints take a single m_2
     * body.
     */
    @k_2({"version:2", "device_type:1"})
    @e_2
    @j7.o_2("comment")
    h7.b_2<d0_2> postIncidentComment(
            @i_2("Authorization") String authorization,
            @c_2("incident") String incident,
            @c_2("text") String text
    );

    /**
     * fileUrl fills the entire path and is flagged encoded = true. Unlike every other endpoint
     * there is no version annotation and no Authorization.
     */
    @j7.f_2("{FileUrl}")
    @w_2
    h7.b_2<d0_2> downloadFile(
            @s_2(value = "FileUrl", encoded = true) String fileUrl
    );

    /**
     * email goes into the path, not a field. Like login, signUp and getSplash, this call takes no
     * Authorization.
     */
    @k_2({"version:2", "device_type:1"})
    @j7.f_2("forget-password/{email}")
    h7.b_2<d0_2> forgotPassword(
            @s_2("email") String email
    );


    @k_2({"version:2", "device_type:1"})
    @j7.o_2("result/presidential")
    h7.b_2<d0_2> submitPresidentialResult(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );

    @k_2({"version:2", "device_type:1"})
    @j7.o_2("result/governor")
    h7.b_2<d0_2> submitGovernorResult(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );


    /**
     * The super-agent variants use their own paths but keep the same Authorization-plus-body
     * signature as submitGovernorResult and submitPresidentialResult.
     */
    @k_2({"version:2", "device_type:1"})
    @j7.o_2("result/super-agent/governor")
    h7.b_2<d0_2> submitSuperAgentGovernorResult(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );

    @k_2({"version:2", "device_type:1"})
    @j7.o_2("result/super-agent/presidential")
    h7.b_2<d0_2> submitSuperAgentPresidentialResult(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 requestParams
    );



    @k_2({"version:2", "device_type:1"})
    @j7.f_2("incident-types")
    h7.b_2<d0_2> getIncidentTypes(
            @i_2("Authorization") String authorization
    );


    @k_2({"version:2", "device_type:1"})
    @j7.f_2("splash")
    h7.b_2<d0_2> getSplash();

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("terms-condition")
    h7.b_2<d0_2> getTermsAndConditions(
            @i_2("Authorization") String authorization
    );

    @k_2({"version:2", "device_type:1"})
    @j7.f_2("parties")
    h7.b_2<d0_2> getParties(
            @i_2("Authorization") String authorization,
            @j7.u_2 Map<String, String> filter,
            @j7.u_2 Map<String, Integer> pagination
    );


    @k_2({"version:2", "device_type:1"})
    @j7.o_2("contact-us")
    h7.b_2<d0_2> postContactUs(
            @i_2("Authorization") String authorization,
            @j7.a_2 m_2 params
    );
}
