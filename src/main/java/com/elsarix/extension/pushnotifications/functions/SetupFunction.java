/*
 * Native function that turns a configuration object from script into a Service and passes it to
 * the controller's setup. The first argument is read property by property: first the scalar
 * service settings, then the categories array with its nested actions, then channel groups, then
 * channels. Each element is copied into a new model object and appended to the matching Service
 * list. Setup runs only after the whole tree has been read, and its Boolean result goes back to
 * the caller. Any failure while reading leaves result null, and setup is never called.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.actions.Action;
import com.elsarix.extension.pushnotifications.actions.Category;
import com.elsarix.extension.pushnotifications.channels.Channel;
import com.elsarix.extension.pushnotifications.channels.ChannelGroup;
import com.elsarix.extension.pushnotifications.services.Service;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class SetupFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            boolean success = false;
            // When ctx.v is false, no argument is read and the answer is false.
            if (ctx.v)
            {
                Service service = new Service();
                // If a property cannot be read as the expected type, the exception aborts the
                // whole setup before the controller sees any of it.
                service.type = args[0].getProperty("type").getAsString();
                service.serviceId = args[0].getProperty("serviceId").getAsString();
                service.serviceKey = args[0].getProperty("serviceKey").getAsString();
                service.enableNotificationsWhenActive = args[0].getProperty("enableNotificationsWhenActive").getAsBool();
                service.requiresUserPrivacyConsent = args[0].getProperty("requiresUserPrivacyConsent").getAsBool();
                service.locationShared = args[0].getProperty("locationShared").getAsBool();

                //-- Categories
                FREArray categoriesObject = (FREArray) args[0].getProperty("categories");
                // Categories keep the order of the script array. For example, a two-element array
                // whose entries hold one and three actions yields two Category entries with one
                // and three Action entries.
                for (int i = 0; i < categoriesObject.getLength(); i++)
                {
                    FREObject categoryObject = categoriesObject.getObjectAt(i);

                    Category category = new Category();
                    category.identifier = categoryObject.getProperty("identifier").getAsString();

                    //-- Actions
                    FREArray actionsObject = (FREArray) categoryObject.getProperty("actions");
                    // Actions are appended to this category's own list, so each category holds
                    // only the actions nested under it.
                    for (int j = 0; j < actionsObject.getLength(); j++)
                    {
                        FREObject actionObject = actionsObject.getObjectAt(j);

                        Action action = new Action();
                        action.identifier = actionObject.getProperty("identifier").getAsString();
                        action.icon = actionObject.getProperty("icon").getAsString();
                        action.title = actionObject.getProperty("title").getAsString();
                        action.destructive = actionObject.getProperty("destructive").getAsBool();
                        action.willLaunchApplication = actionObject.getProperty("willLaunchApplication").getAsBool();
                        action.shouldCancelOnAction = actionObject.getProperty("shouldCancelOnAction").getAsBool();
                        category.actions.add(action);
                    }

                    service.categories.add(category);
                }

                //-- Channel groups
                FREArray channelGroupsObject = (FREArray) args[0].getProperty("channelGroups");
                // Only id and name are copied for a group. A channel is tied to its group solely
                // through its groupId string.
                for (int i = 0; i < channelGroupsObject.getLength(); i++)
                {
                    FREObject channelGroupObject = channelGroupsObject.getObjectAt(i);

                    ChannelGroup group = new ChannelGroup();
                    group.id = channelGroupObject.getProperty("id").getAsString();
                    group.name = channelGroupObject.getProperty("name").getAsString();
                    service.channelGroups.add(group);
                }

                //-- Channels
                FREArray channelsObject = (FREArray) args[0].getProperty("channels");
                for (int i = 0; i < channelsObject.getLength(); i++)
                {
                    FREObject channelObject = channelsObject.getObjectAt(i);

                    //-- Channel
                    Channel channel = new Channel();
                    channel.id = channelObject.getProperty("id").getAsString();
                    channel.name = channelObject.getProperty("name").getAsString();
                    channel.description = channelObject.getProperty("description").getAsString();
                    channel.groupId = channelObject.getProperty("groupId").getAsString();
                    // Importance is passed on as the raw int from script, and no range check
                    // happens here.
                    channel.importance = channelObject.getProperty("importance").getAsInt();
                    channel.enableBadge= channelObject.getProperty("enableBadge").getAsBool();
                    channel.enableLights = channelObject.getProperty("enableLights").getAsBool();
                    channel.enableVibration = channelObject.getProperty("enableVibration").getAsBool();
                    channel.sound = channelObject.getProperty("sound").getAsString();
                    service.channels.add(channel);
                }

                //-- Setup!
                success = ctx.controller().setup( service );
            }

            // Holds the controller's setup answer, or false when ctx.v was false.
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            // A failure leaves result null, which lets the caller tell a thrown error apart from a
            // false setup answer.
            Errors.handleException(e); }
        return result;
    }


}
