// Stand-in for the forum's server side (part of the user-test SDK's backend, which can't be had here): the forum
// cloud functions and app-test routes of the loopback server, computed from its seeded forum (data.forum: sections,
// posts, comments, interactions) and the project details. A participant is the one the request names, else the
// one of the user code's login.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class ForumServer {
    private final JsonObject data;

    ForumServer(JsonObject data) {
        this.data = data;
    }

    private JsonObject forum() {
        if (!data.has("forum")) data.add("forum", new JsonObject());
        JsonObject forum = data.getAsJsonObject("forum");
        for (String list : new String[] {"sections", "posts", "comments", "interactions"}) {
            if (!forum.has(list)) forum.add(list, new JsonArray());
        }
        return forum;
    }

    private JsonArray list(String name) {
        return forum().getAsJsonArray(name);
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject find(JsonArray objects, String id) {
        for (JsonElement object : objects) {
            if (id != null && id.equals(string(object.getAsJsonObject(), "objectId"))) return object.getAsJsonObject();
        }
        throw new LoopbackServer.Refusal(101, "Object not found: " + id);
    }

    private static JsonObject pointer(String id) {
        JsonObject pointer = new JsonObject();
        pointer.addProperty("objectId", id);
        return pointer;
    }

    /** The participant's object from the project details, with its forum profile. */
    private JsonObject participant(String participantId) {
        for (JsonElement detail : data.has("projectDetails") ? data.getAsJsonArray("projectDetails") : new JsonArray()) {
            JsonObject participant = detail.getAsJsonObject().getAsJsonObject("participant");
            if (participantId != null && participantId.equals(string(participant, "objectId"))) return participant;
        }
        throw new LoopbackServer.Refusal(101, "No participant " + participantId);
    }

    private String participantId(JsonObject body, String userCode) {
        String id = string(body, "participantId");
        if (id == null && userCode != null && data.has("appTest")) {
            id = string(data.getAsJsonObject("appTest").getAsJsonObject("users").getAsJsonObject(userCode), "participantId");
        }
        return id;
    }

    private static JsonArray attachments(JsonObject body) {
        JsonArray files = new JsonArray();
        if (body.has("s3Images")) {
            for (JsonElement image : body.getAsJsonArray("s3Images")) {
                JsonObject file = image.getAsJsonObject().deepCopy();
                file.addProperty("objectId", "file-" + UUID.randomUUID().toString().substring(0, 8));
                files.add(file);
            }
        }
        return files;
    }

    private static void removeAttachment(JsonObject owner, String attachmentId) {
        JsonArray kept = new JsonArray();
        for (JsonElement file : owner.has("attachedFiles") ? owner.getAsJsonArray("attachedFiles") : new JsonArray()) {
            if (!file.getAsJsonObject().get("objectId").getAsString().equals(attachmentId)) kept.add(file);
        }
        owner.add("attachedFiles", kept);
    }

    private static void like(JsonObject target, String userId, boolean liked) {
        JsonArray users = target.has("likedUsers") ? target.getAsJsonArray("likedUsers") : new JsonArray();
        users.remove(new JsonPrimitive(userId));
        if (liked) users.add(userId);
        target.add("likedUsers", users);
    }

    private static JsonArray wrap(List<JsonObject> objects, String key) {
        JsonArray wrapped = new JsonArray();
        for (JsonObject object : objects) {
            JsonObject entry = new JsonObject();
            entry.add(key, object);
            wrapped.add(entry);
        }
        return wrapped;
    }

    private static String now() {
        return Instant.now().toString();
    }

    /** The answer of a forum function or route, or null when the name is not a forum one. */
    JsonElement answer(String name, JsonObject body, String userCode) {
        switch (name) {
            case "getForumSections": {
                JsonArray sections = new JsonArray();
                for (JsonElement section : list("sections")) {
                    if (string(section.getAsJsonObject(), "campaignId").equals(string(body, "campaignId"))) sections.add(section);
                }
                return sections;
            }
            case "getForumPosts": {
                List<JsonObject> posts = new ArrayList<>();
                for (JsonElement post : list("posts")) {
                    if (string(post.getAsJsonObject().getAsJsonObject("section"), "objectId").equals(string(body, "sectionId"))) posts.add(post.getAsJsonObject());
                }
                return wrap(posts, "post");
            }
            case "getForumComments":
            case "getPostComments": {
                List<JsonObject> comments = new ArrayList<>();
                for (JsonElement comment : list("comments")) {
                    if (string(comment.getAsJsonObject().getAsJsonObject("post"), "objectId").equals(string(body, "postId"))) comments.add(comment.getAsJsonObject());
                }
                comments.sort(Comparator.comparing(comment -> string(comment, "createdAt")));
                return wrap(comments, "comment");
            }
            case "getForumPostReadHistory": {
                JsonArray read = new JsonArray();
                String participant = participantId(body, userCode);
                for (JsonElement interaction : list("interactions")) {
                    if (string(interaction.getAsJsonObject(), "participantId").equals(participant)) read.add(interaction);
                }
                return read;
            }
            case "setForumPostRead": {
                String participant = participantId(body, userCode);
                String postId = string(body, "postId");
                JsonObject post = find(list("posts"), postId);
                for (JsonElement existing : list("interactions")) {
                    JsonObject interaction = existing.getAsJsonObject();
                    if (postId.equals(string(interaction, "postId")) && participant.equals(string(interaction, "participantId"))) {
                        interaction.add("epochUpdated", post.get("epochUpdated"));
                        return interaction;
                    }
                }
                JsonObject interaction = new JsonObject();
                interaction.addProperty("objectId", "read-" + UUID.randomUUID().toString().substring(0, 8));
                interaction.addProperty("postId", postId);
                interaction.addProperty("participantId", participant);
                interaction.add("epochUpdated", post.has("epochUpdated") ? post.get("epochUpdated") : new JsonPrimitive(0));
                list("interactions").add(interaction);
                return interaction;
            }
            case "createForumPostWithS3Images": {
                JsonObject post = new JsonObject();
                post.addProperty("objectId", "post-" + UUID.randomUUID().toString().substring(0, 8));
                post.addProperty("createdAt", now());
                post.addProperty("epochUpdated", Instant.now().getEpochSecond());
                post.addProperty("title", string(body, "postTitle"));
                post.addProperty("text", string(body, "postText"));
                post.add("section", find(list("sections"), string(body, "sectionId")));
                post.add("participant", participant(participantId(body, userCode)));
                post.add("attachedFiles", attachments(body));
                list("posts").add(post);
                return post;
            }
            case "updateForumPostWithS3Images": {
                JsonObject post = find(list("posts"), string(body, "postId"));
                if (body.has("postTitle")) post.add("title", body.get("postTitle"));
                if (body.has("postText")) post.add("text", body.get("postText"));
                post.getAsJsonArray("attachedFiles").addAll(attachments(body));
                post.addProperty("epochUpdated", Instant.now().getEpochSecond());
                return post;
            }
            case "deleteForumPost": {
                JsonObject post = find(list("posts"), string(body, "postId"));
                list("posts").remove(post);
                post.addProperty("isDeleted", true);
                return post;
            }
            case "deleteForumPostAttachment": {
                JsonObject post = find(list("posts"), string(body, "postId"));
                removeAttachment(post, string(body, "attachmentId"));
                return post;
            }
            case "createForumCommentWithS3Images": {
                JsonObject post = find(list("posts"), string(body, "postId"));
                JsonObject comment = new JsonObject();
                comment.addProperty("objectId", "comment-" + UUID.randomUUID().toString().substring(0, 8));
                comment.addProperty("createdAt", now());
                comment.addProperty("text", string(body, "commentText"));
                comment.add("post", post);
                if (string(body, "toCommentId") != null) comment.add("toComment", pointer(string(body, "toCommentId")));
                comment.add("participant", participant(participantId(body, userCode)));
                comment.add("attachedFiles", attachments(body));
                post.addProperty("commentCount", (post.has("commentCount") ? post.get("commentCount").getAsInt() : 0) + 1);
                list("comments").add(comment);
                return comment;
            }
            case "updateForumCommentWithS3Images": {
                JsonObject comment = find(list("comments"), string(body, "commentId"));
                if (body.has("commentText")) comment.add("text", body.get("commentText"));
                comment.getAsJsonArray("attachedFiles").addAll(attachments(body));
                return comment;
            }
            case "deletePostComment": {
                JsonObject comment = find(list("comments"), string(body, "commentId"));
                list("comments").remove(comment);
                JsonObject post = find(list("posts"), string(comment.getAsJsonObject("post"), "objectId"));
                post.addProperty("commentCount", Math.max(0, post.get("commentCount").getAsInt() - 1));
                comment.add("post", post);
                return comment;
            }
            case "deleteForumCommentAttachment": {
                JsonObject comment = find(list("comments"), string(body, "commentId"));
                removeAttachment(comment, string(body, "attachmentId"));
                return comment;
            }
            case "likeForumPost":
            case "likePostComment": {
                boolean post = name.equals("likeForumPost");
                JsonObject target = find(list(post ? "posts" : "comments"), string(body, post ? "postId" : "commentId"));
                JsonObject user = participant(participantId(body, userCode)).getAsJsonObject("user");
                like(target, string(user, "objectId"), body.get("isLike").getAsBoolean());
                return target;
            }
            case "setForumProfile": {
                JsonObject participant = participant(participantId(body, userCode));
                if (body.has("forumNickName")) participant.add("forumNickName", body.get("forumNickName"));
                if (body.has("forumEmoji")) participant.add("forumEmoji", body.get("forumEmoji"));
                return participant;
            }
            case "getCampaignParticipationOfUser":
                for (JsonElement detail : data.getAsJsonArray("projectDetails")) {
                    JsonObject participant = detail.getAsJsonObject().getAsJsonObject("participant");
                    if (string(participant.getAsJsonObject("campaign"), "objectId").equals(string(body, "campaignId"))
                            && string(participant.getAsJsonObject("user"), "objectId").equals(string(body, "userId"))) return participant;
                }
                throw new LoopbackServer.Refusal(101, "No participation of " + string(body, "userId"));
            case "getMyParticipant":
                return participant(participantId(body, userCode));
            case "getForumPostWithObjectId":
                return find(list("posts"), string(body, "postId"));
            default:
                return null;
        }
    }
}
