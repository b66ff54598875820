package com.lormelia.control;

public class ProntoAppSettings {
    public class OpSet{
        public String burl ;
        public String curl ;
        public String iurl ;
        public String ua ;
        public String ps ;
        public String ivr ;
        public String sw ;
        public String mul ;
        public String k ;
        public String pid ;
        public String cmp ;
        public String srs ;
        public String hmsg ;
    }
    
    public class Xtra{
        public String u1 ;
        public String u2 ;
        public String u3 ;
        public String u4 ;
    }
    
    public class OpCode{
        public OpSet opset ;
        public Xtra xtra ;
        public String code ;
        public String error ;
    }
        
    public OpCode opcode;
       
}
