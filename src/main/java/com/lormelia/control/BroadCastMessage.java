package com.lormelia.control;

import java.util.ArrayList;

public class BroadCastMessage {
    public class MessageContent{
        public String date;
        public String content;
        public String subject;
        public String link;
        public String id;
        public String type; 
    }
    
    public ArrayList<MessageContent> message;
    public String status; 
}
