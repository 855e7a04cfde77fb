require("http").createServer((q,r)=>r.end("{}")).listen(8099).on("error",()=>{})
